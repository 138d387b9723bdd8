package com.galvemex.mobilecore;

/** Log sink handed to the core. */
public interface LogService {
    void error(String tag, String message);

    void info(String tag, String message);

    void debug(String tag, String message);
}
