/*
 * Holds the log service and Android context given at construction; the class declares no methods
 * of its own.
 */
package com.galvemex.mobilecore;

import android.content.Context;

/** The BLE device factory of the phone. */
public class BleDeviceFactoryImpl implements BleDeviceFactory {
    private final LogService logService;
    private final Context context;

    public BleDeviceFactoryImpl(LogService logService, Context context) {
        this.logService = logService;
        this.context = context;
    }
}
