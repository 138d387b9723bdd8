package com.galvemex.remotecontrol;

/** Observer of the state of the hearing devices. */
public interface HearingDeviceStateObserver {
    void batteryStateOfChargeChanged(BinauralOptionalInteger stateOfCharge);
}
