package com.galvemex.remotesupport.manager.scan;

import java.util.Map;

/**
 * Scans for advertising hearing devices. Results reach the ScanManagerListener.
 */
public interface ScanManager {

    void setScanListener(ScanManagerListener scanListener);

    void startScan(Map<String, Object> scanOptions);

    void stopScan();
}
