package com.galvemex.mobilecore;

/** Work the core hands to MCCallback.runOnMcThread. */
public interface MCRunnable {
    void run();
}
