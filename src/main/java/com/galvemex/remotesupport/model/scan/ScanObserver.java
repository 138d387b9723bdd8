package com.galvemex.remotesupport.model.scan;

import com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState;
import com.galvemex.remotesupport.common.error.RemoteSupportError;

import java.util.ArrayList;

/**
 * Observer of Scan: the scan state and the devices that appear, disappear or report a button
 * press.
 */
public interface ScanObserver {

    boolean initializeScan(GeneralState generalState, ArrayList<ScannedDevice> scannedDevices);

    void onDidChangeScan(GeneralState generalState, RemoteSupportError error);

    void onDidAdd(ScannedDevice scannedDevice);

    void onDidRemove(ScannedDevice scannedDevice);

    void onDidPressButton(ScannedDevice scannedDevice);
}
