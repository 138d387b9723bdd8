package com.galvemex.remotecontrol;

/** Runs the operations of the core. */
public interface Dispatcher {
    void dispatch(Operation operation);
    void dispatchComposite(CompositeOperation operation);
    void dispatchAndWait(Operation operation);
    void dispatchCompositeAndWait(CompositeOperation operation);
}
