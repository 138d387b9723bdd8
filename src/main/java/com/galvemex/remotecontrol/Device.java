/*
 * Interface through which the core reaches a paired hearing device: its identity, connection state
 * and mode, batched object reads and writes, change observers and file transfer. Reads and writes
 * take lists, so several objects go in one call.
 */
package com.galvemex.remotecontrol;

import java.util.ArrayList;

/** A paired hearing device as the core accesses it. */
public interface Device {
    DeviceDescriptor getDeviceDescriptor();
    boolean isConnected(int clientHandle);
    ConnectionMode getConnectionMode();
    void changeConnectionMode(int clientHandle, ConnectionMode connectionMode);
    ReadObjectsResponse readObjects(ArrayList<ReadObjectRequest> requests);
    CommunicationFailure writeObjects(ArrayList<ObjectMessage> objects);
    /**
     * An observer is registered for a list of object ids but unregistered as a whole, without
     * naming ids.
     */
    void registerObjectNotifierObserver(ArrayList<Integer> objectIds, ObjectNotifierObserver observer);
    void unregisterObjectNotifierObserver(ObjectNotifierObserver observer);
    void registerNotificationTableChangeObserver(NotificationTableChangeObserver observer);
    void unregisterNotificationTableChangeObserver(NotificationTableChangeObserver observer);
    FileReadResult readFile(String fileName);
    FileWriteResult writeFile(String fileName, byte[] data);
}
