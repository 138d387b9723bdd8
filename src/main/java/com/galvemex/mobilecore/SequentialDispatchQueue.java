package com.galvemex.mobilecore;

/** Runs the enqueued operations one after another. */
public interface SequentialDispatchQueue {
    void enqueue(Operation operation);

    void shutdown();
}
