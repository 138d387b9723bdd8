package com.galvemex.remotecontrol;

import java.util.ArrayList;

/** Platform logger used by the core. */
public interface PlatformLogger {
    void setExcludeFilter(ArrayList<LogLevel> filter);
    ArrayList<LogLevel> getExcludeFilter();
    void log(LogLevel level, String message);
}
