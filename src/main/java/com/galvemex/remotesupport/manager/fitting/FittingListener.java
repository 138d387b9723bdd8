package com.galvemex.remotesupport.manager.fitting;

import com.galvemex.remotesupport.common.dto.GeneralStatus;

/**
 * State of the fitting link and the commands of the fitting software.
 */
public interface FittingListener {

    void didChangeState(GeneralStatus generalStatus);

    void connect(int deviceHandle, String pairedDeviceHandle);

    void send(int deviceHandle, byte[] data);

    void rebootHd(int deviceHandle);

    void disconnect(int deviceHandle);
}
