/*
 * Watches bond-state broadcasts for one Bluetooth device, identified by the address captured at
 * construction, and reports finished bonding attempts to a single observer. registerObserver
 * stores the callback and registers this receiver for ACTION_BOND_STATE_CHANGED. onReceive drops
 * broadcasts for other addresses and hands the new state to onBondStateChange, which compares it
 * with the previous state before notifying. unregisterObserver unregisters the receiver and clears
 * the callback.
 */
package com.galvemex.mobilecore.broadcastreceivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galvemex.mobilecore.BleDeviceBondingObserverCallback;
import com.galvemex.mobilecore.BleDeviceBondingStatus;
import com.galvemex.mobilecore.DeviceIdentity;
import com.galvemex.mobilecore.DeviceIdentityImpl;
import com.galvemex.mobilecore.LogService;

public final class BondReceiver extends BroadcastReceiver
{
    static final String TAG = "BondReceiver";

    private final Context                        context_;
    private IntentFilter                         filter_;
    private BleDeviceBondingObserverCallback     callback_;
    /**
     * Holds the previous bond state seen for this device, starting at BOND_NONE. It is not reset
     * on unregister, so a later registration continues from the last state received.
     */
    private int                                  oldBondState_;
    private String                               address_;
    private final LogService logService;

    public BondReceiver(LogService logService, Context context, BluetoothDevice bDevice)
    {
        this.logService = logService;
        context_      = context;
        filter_       = null;
        callback_     = null;
        address_      = bDevice.getAddress();
        oldBondState_ = BluetoothDevice.BOND_NONE;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            int    bondState     = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            BluetoothDevice btDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String address       = btDev.getAddress();

            // The broadcast covers every device, so only the one whose address equals address_
            // reaches the state comparison.
            if (address_.equals(address)) {
                onBondStateChange(bondState);
            }
        }
        else {
            logService.error(TAG, "Unexpected action: " + action);
        }
    }


    public void registerObserver(BleDeviceBondingObserverCallback callback)
    {
        // Any stored callback makes this throw, even the same one passed again. The receiver is
        // registered only after the callback is set.
        if (callback_ != null) {
            String errorMsg = "Only one observer currently supported";
            logService.error(TAG, errorMsg);
            throw new RuntimeException(errorMsg);
        }
        callback_ = callback;

        createBondIntentFilter();
    }


    public void unregisterObserver(BleDeviceBondingObserverCallback callback)
    {
        if (callback_ != null) {
            deleteBondIntentFilter();
            callback_ = null;
        }
    }


    /**
     Queries the device identity of the bonded device.
     The returned object can be used to identify the remote device when communicating with other
     platform or design specific objects.
     */
    public DeviceIdentity getDeviceIdentity()
    {
        return new DeviceIdentityImpl(address_);
    }


    private void createBondIntentFilter()
    {
        filter_ = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context_.registerReceiver(this, filter_);
    }


    private void deleteBondIntentFilter()
    {
        // filter_ is cleared only when unregistering succeeds; a failure is only logged, and
        // unregisterObserver still drops the callback afterwards.
        try {
            context_.unregisterReceiver(this);
            filter_ = null;
        }
        catch (Exception ex) {
            logService.error(TAG, ex.getMessage());
        }
    }


    private void onBondStateChange(int newBondState)
    {
        logService.debug(TAG, "bondState: " + bondStateToString(newBondState));
        // Only transitions out of BOND_BONDING notify: BONDING to BONDED gives SUCCESS, and
        // BONDING to NONE gives REMOTE_NOT_PAIRABLE. For example, the sequence NONE, BONDING,
        // BONDED notifies once, with SUCCESS, while a direct NONE to BONDED notifies nothing.
        if ((oldBondState_ == BluetoothDevice.BOND_BONDING) &&
            (newBondState == BluetoothDevice.BOND_BONDED))
        {
            notifyObservers(BleDeviceBondingStatus.SUCCESS);
        }
        else if ((oldBondState_ == BluetoothDevice.BOND_BONDING) &&
                 (newBondState == BluetoothDevice.BOND_NONE))
        {
            notifyObservers(BleDeviceBondingStatus.REMOTE_NOT_PAIRABLE);
        }
        // Updated on every matching broadcast, including ones that notify nothing and values
        // outside the three known states, so the next comparison always uses the latest state.
        oldBondState_ = newBondState;
    }


    private void notifyObservers(final BleDeviceBondingStatus bondingStatus)
    {
        logService.debug(TAG,
                         "Notify bonding state change to state: " +
                         bondingStatus.name());

        if (callback_ != null) {
            callback_.onBonded(bondingStatus, getDeviceIdentity());
        }
    }


    private String bondStateToString(int bondState)
    {
        switch (bondState) {
        // Any other value maps to BOND_INVALID_STATE, including the BluetoothDevice.ERROR default
        // that onReceive uses when the extra is missing.
        case 10:
            return "BOND_NONE";
        case 11:
            return "BOND_BONDING";
        case 12:
            return "BOND_BONDED";
        }
        return "BOND_INVALID_STATE";
    }
}
