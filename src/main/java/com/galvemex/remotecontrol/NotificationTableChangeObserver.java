package com.galvemex.remotecontrol;

import java.util.HashSet;

/** Observer of changes of the notification table of a hearing device. */
public interface NotificationTableChangeObserver {
    void onNotificationTableChangeObserver(Device device, HashSet<Integer> objectIds);
}
