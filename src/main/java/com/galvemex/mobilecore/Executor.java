package com.galvemex.mobilecore;

/** The core's own thread (sdkThread); handed to the core, which alone calls it. */
public interface Executor {
}
