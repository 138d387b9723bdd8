/*
 * Each call creates a platform SequentialDispatchQueue under the given name and returns it wrapped
 * for remote-control use.
 */
package com.galvemex.remotecontrol

class GlueSequentialDispatchQueueFactory : SequentialDispatchQueueFactory {

        override fun create(name: String): SequentialDispatchQueue {
            return GlueSequentialDispatchQueue(com.galvemex.platformabstraction.threading.SequentialDispatchQueue(name))
        }
}
