package com.galvemex.remotecontrol;

import java.util.ArrayList;

/** Operations the core hands to a dispatcher as one, with a completion. */
public interface CompositeOperation {
    ArrayList<Operation> getOperations();
    void onComplete();
}
