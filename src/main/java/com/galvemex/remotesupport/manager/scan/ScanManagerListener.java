/*
 * Callback interface through which a scanner reports button presses, devices entering and leaving
 * range, and its own run state. The nested enums are the value sets passed to didAddDevice and
 * didChangeState; as members of an interface they are implicitly static.
 */
package com.galvemex.remotesupport.manager.scan;

import com.galvemex.remotesupport.common.error.RemoteSupportError;

public interface ScanManagerListener {

    enum HearingSystemType{
        UNKNOWN,
        BIMODAL
    }

    enum FittingType{
        UNKNOWN, DEFAULT, CUSTOMER, LOCKED
    }
    enum Position{
        LEFT, RIGHT
    }
    enum Distributor{
        NONE,
        PHONAK,
        UNITRON,
        KIND,
        LAPPERRE,
        NHS,
        QUEBEC,
        SPECSAVER,
        VIA,
        LAPPERREBRAND,
        UNITRONGENERICPL,
        COSTCO,
        ARGOSYBRAND,
        ISTOK,
        BALANCE,
        VA,
        AUDIONOVA,
        ADVANCEDBIONICS,
        AMPLIFON
    }

    enum State{
        STOPPED,
        STARTING,
        STARTED,
        STOPPING
    }

    // if button manager enabled - notify if button pressed on the field
    void didPressButton(String SerialNumber);
    // notifying appearing device
    void didAddDevice(String serialNumber,int binauralGroupId, String bluetoothName, String type, String version, Position position,
                      FittingType fittingType, int mainBrand, int privateLabel, Distributor distributor, HearingSystemType hearingSystemType);

    // notifying disappearing device signal from scanning range
    void didRemoveDevice(String SerialNumber);

    /**
     * Receives each new scanner State, from STOPPED through STARTING, STARTED and STOPPING,
     * together with a RemoteSupportError argument.
     */
    void didChangeState(State state, RemoteSupportError Error);
}
