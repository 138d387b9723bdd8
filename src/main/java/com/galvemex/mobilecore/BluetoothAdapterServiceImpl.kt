/*
 * Reports Bluetooth adapter power state to registered observers through a process-wide singleton.
 * The first observer makes it initialize the stack adapter with itself as callback, and removing
 * the last observer initializes the adapter with nulls. State changes reach observers as a plain
 * on/off flag.
 */
package com.galvemex.mobilecore

class BluetoothAdapterServiceImpl : BluetoothAdapterService, BluetoothAdapterCallback {

    private lateinit var bluetoothStackAdapter: BluetoothStackAdapter

    private var observers: MutableList<BluetoothAdapterService.Observer>
    internal val btAdapterLock = Any()

    init {
        observers = mutableListOf()
    }

    /**
     * Compares the stack adapter's current state to ENABLED without needing any registered
     * observer.
     */
    override fun isEnabled(): Boolean {
        return bluetoothStackAdapter.adapterState == BluetoothAdapterState.ENABLED
    }

    /**
     * Duplicates are ignored, so initialize(this, null) runs only when the count goes from zero to
     * one.
     */
    override fun registerObserver(observer: BluetoothAdapterService.Observer) {
        synchronized(btAdapterLock) {
            if (!observers.contains(observer)) {
                observers.add(observer)
                if (observers.size == 1) {
                    bluetoothStackAdapter.initialize(this, null)
                }
            }
        }
    }

    /**
     * Unknown observers are ignored, so the adapter is detached only once, when the count returns
     * to zero.
     */
    override fun unregisterObserver(observer: BluetoothAdapterService.Observer) {
        synchronized(btAdapterLock) {
            if (observers.contains(observer)) {
                observers.remove(observer)
                if (observers.size == 0) {
                    bluetoothStackAdapter.initialize(null, null)
                }
            }
        }
    }

    override fun onBluetoothAdapterStateChanged(oldState: BluetoothAdapterState?, newState: BluetoothAdapterState?) {
        // A null newState, or any state other than ENABLED, is reported as false.
        val powerOn = newState == BluetoothAdapterState.ENABLED
        // The lock is held only while the list is copied, so observers run outside the lock and
        // may register or unregister during delivery.
        for (o in synchronized(btAdapterLock) { observers.toList() }) {
            o.onBluetoothAdapterStateChanged(powerOn)
        }
    }

    companion object {

        var instance: BluetoothAdapterServiceImpl? = null

        /**
         * Only the first adapter passed is kept, and the null check runs unsynchronized.
         */
        fun get(adapter: BluetoothStackAdapter): BluetoothAdapterServiceImpl {
            if (instance == null) {
                instance = BluetoothAdapterServiceImpl()
                instance!!.bluetoothStackAdapter = adapter
            }

            return instance as BluetoothAdapterServiceImpl
        }
    }

}
