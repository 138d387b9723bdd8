/*
 * Callback that RendezvousManagerDS calls with only the error of a transfer.
 */
package com.galvemex.distancesupport.manager.rendezvous;

import com.galvemex.distancesupport.common.error.MyPhonakError;

public interface TransferPairingCallback {

    void transferPairingCompleted(MyPhonakError error);
}
