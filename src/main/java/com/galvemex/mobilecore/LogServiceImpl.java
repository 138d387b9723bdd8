package com.galvemex.mobilecore;

import android.util.Log;

/** Writes the core's log lines to the Android log. */
public class LogServiceImpl implements LogService {
    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
