/*
 * Converts the Android adapter state to BluetoothAdapterState and forwards state broadcasts to the
 * callbacks set by initialize. initialize registers the ACTION_STATE_CHANGED receiver when a
 * callback appears and unregisters it when the callback is removed. It also moves the observer on
 * BluetoothConnectionReceiver when the connection callback changes. Both callback fields are read
 * and written only under monitor.
 */
package com.galvemex.mobilecore

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.galvemex.mobilecore.broadcastreceivers.BluetoothConnectionReceiver
import com.galvemex.mobilecore.broadcastreceivers.BluetoothConnectionReceiverCallback

/**
 * Reads the adapter state from the phone and reports its changes (ACTION_STATE_CHANGED) and ACL
 * disconnects to the callbacks given to initialize. monitor guards the callbacks.
 */
class BluetoothStackAdapterImpl(
    private val logService: LogService,
    private val context: Context,
    private val monitor: Any
) : BluetoothStackAdapter {

    private val connectionReceiver = BluetoothConnectionReceiver(logService, context)
    private var adapterCallback: BluetoothAdapterCallback? = null
    private var connectionCallback: BluetoothConnectionReceiverCallback? = null

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra defaults to ERROR, which toAdapterState turns into DISABLED.
            val oldState = toAdapterState(intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR))
            val newState = toAdapterState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR))
            // Only the read of the field is locked. The callback runs after the lock is released,
            // so monitor is not held while it executes.
            synchronized(monitor) { adapterCallback }?.onBluetoothAdapterStateChanged(oldState, newState)
        }
    }

    override fun getAdapterState(): BluetoothAdapterState {
        // On a device with no Bluetooth adapter, the state is DISABLED.
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return BluetoothAdapterState.DISABLED
        return toAdapterState(adapter.state)
    }

    override fun initialize(adapterCallback: BluetoothAdapterCallback?, connectionCallback: BluetoothConnectionReceiverCallback?) {
        synchronized(monitor) {
            // The receiver is registered or unregistered only when the callback changes between
            // null and non-null. Swapping one callback for another keeps the single registration,
            // and passing null twice never unregisters twice.
            if (adapterCallback != null && this.adapterCallback == null) {
                context.registerReceiver(stateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
            } else if (adapterCallback == null && this.adapterCallback != null) {
                context.unregisterReceiver(stateReceiver)
            }
            this.adapterCallback = adapterCallback

            // When the callback changes, the old observer is removed before the new one is added,
            // so at most one stays registered.
            if (connectionCallback != this.connectionCallback) {
                this.connectionCallback?.let { connectionReceiver.unregisterObserver(it) }
                connectionCallback?.let { connectionReceiver.registerObserver(it) }
                this.connectionCallback = connectionCallback
            }
        }
    }

    /**
     * STATE_OFF, ERROR and any unknown value become DISABLED.
     */
    private fun toAdapterState(state: Int): BluetoothAdapterState = when (state) {
        BluetoothAdapter.STATE_ON -> BluetoothAdapterState.ENABLED
        BluetoothAdapter.STATE_TURNING_ON -> BluetoothAdapterState.ENABLING
        BluetoothAdapter.STATE_TURNING_OFF -> BluetoothAdapterState.DISABLING
        else -> BluetoothAdapterState.DISABLED
    }
}
