package com.galvemex.distancesupport.manager.notification;

import java.util.Map;

/**
 * Registers the push token of this device with the notification backend.
 */
public interface NotificationManager {

    void addListener(NotificationListener listener);

    void start(Map<String, Object> settings, String authenticationToken);

    void stop();

    void register(String pushToken);
}
