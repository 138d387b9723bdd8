package com.galvemex.mobilecore;

/** The executor handed to the core as its sdkThread. */
public class ExecutorImpl implements Executor {
    private final LogService logService;

    public ExecutorImpl(LogService logService) {
        this.logService = logService;
    }
}
