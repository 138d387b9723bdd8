package com.galvemex.mobilecore;

/** Makes named sequential queues for the core. */
public interface SequentialDispatchQueueFactory {
    SequentialDispatchQueue create(String name);
}
