package com.galvemex.mobilecore;

import java.util.ArrayList;
import java.util.HashSet;

/** Registered through MCBridge.registerNotifications; told about changed objects of one device. */
public interface MCObjectNotifierObserver {
    void onObjectChanged(String deviceHandle, ArrayList<MCObjectNotification> notifiedObjects);

    void onNotificationTableChanged(String deviceHandle, HashSet<Short> ids);
}
