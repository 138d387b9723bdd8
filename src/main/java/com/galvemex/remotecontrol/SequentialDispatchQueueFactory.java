package com.galvemex.remotecontrol;

/** Creates sequential dispatch queues for the core. */
public interface SequentialDispatchQueueFactory {
    SequentialDispatchQueue create(String name);
}
