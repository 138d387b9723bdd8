/*
 * Operations an app implements and hands to native code as the interactor argument of
 * MOBridge.create. Every method except startTimer targets one device by serial number. startTimer
 * takes an int id of the kind that MOBridge.didElapseTimer accepts.
 */
package com.galvemex.monitoring;

import java.util.ArrayList;

public abstract class MOInteractorDelegate {

    public abstract void connectMonitoringDevice(String serialNumber);

    public abstract void disconnectMonitoringDevice(String serialNumber);

    public abstract void readSamObjectsOfDevice(String serialNumber, ArrayList<MOReadObjectRequest> objectInformation);

    public abstract void writeSamObjectsOfDevice(String serialNumber, ArrayList<MOObjectMessage> objectMessages);

    public abstract void readFileOfDevice(String serialNumber, MOFileName fileName);

    public abstract void writeFileOfDevice(String serialNumber, MOFileName fileName, byte[] fileData);

    public abstract void startTimer(int timerId);
}
