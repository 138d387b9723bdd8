package com.galvemex.remotecontrol

import com.galvemex.remotecontrol.interfacemodel.RemoteControl

/**
 * Base of the builders of the remote-control model: build() sets up the core, then the model, and
 * get() returns the model built.
 */
abstract class RemoteControlBuilder {
    abstract var instance: RemoteControl?

    abstract fun buildCommon()

    abstract fun buildRemoteControl()

    fun build() {
        buildCommon()
        buildRemoteControl()
    }

    fun get(): RemoteControl? = instance
}
