/*
 * Forwards Bluetooth ACL-disconnect broadcasts, for any device, to a single registered callback.
 * registerObserver stores the callback and registers this receiver with the context for that one
 * action. unregisterObserver unregisters it and clears the callback, so only one observer can be
 * active at a time.
 */
package com.galvemex.mobilecore.broadcastreceivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.galvemex.mobilecore.LogService;

public class BluetoothConnectionReceiver extends BroadcastReceiver {
	static final String TAG = "BtConnReceiver";

	private BluetoothConnectionReceiverCallback callback;

	private final LogService logService;
	private final Context context;

	public BluetoothConnectionReceiver(LogService logService, Context context) {
		this.logService = logService;
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The device is read before the action is checked; registerObserver subscribes only to the
		// disconnect action.
		BluetoothDevice device = bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);

		final String action = intent.getAction();
		if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            if (callback != null) {
                callback.onAclDisconnected(device);
            }
        }
	}

	public void registerObserver(BluetoothConnectionReceiverCallback callback) {
		// Passing the callback that is already stored, or passing null while none is stored, only
		// logs and returns without registering again.
		if (callback == this.callback) {
			logService.error(TAG, "Observer already registered");
			return;
		}

		if (this.callback != null) {
			String errorMsg = "Only one observer currently supported";
			logService.error(TAG, errorMsg);
			throw new RuntimeException(errorMsg);
		}

		this.callback = callback;

		logService.info(TAG, "");
		context.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
	}

	/**
	 * The argument is not compared: whatever callback is stored gets cleared, and a failure to
	 * unregister is logged rather than thrown.
	 */
	public void unregisterObserver(BluetoothConnectionReceiverCallback callback) {
		if (this.callback == null)
			return;

		logService.info(TAG, "");

		try {
			context.unregisterReceiver(this);
		}
		catch (Exception ex) {
			logService.error(TAG, ex.getMessage());
		}

		this.callback = null;
	}
}
