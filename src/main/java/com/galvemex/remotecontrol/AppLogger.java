package com.galvemex.remotecontrol;

import java.util.ArrayList;

/** Logger of the app, handed to the core. */
public interface AppLogger {
    void logMessage(MessageSeverity severity, String source, String function, int line, String message);
    void logData(MessageSeverity severity, String source, String function, int line, ArrayList<LogData> data);
}
