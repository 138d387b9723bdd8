package com.galvemex.remotecontrol;

/** Runs the operations of the core one after the other. */
public interface SequentialDispatchQueue {
    void enqueue(Operation operation);
    void enqueueComposite(CompositeOperation operation);
    void enqueueAndWait(Operation operation);
    void enqueueCompositeAndWait(CompositeOperation operation);
    void shutdown();
}
