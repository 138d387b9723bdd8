/*
 * Callbacks through which Reachability hands an observer its starting state and later changes; a
 * false initializeReachability keeps the observer unbound.
 */
package com.galvemex.distancesupport.model.reachability;

public interface ReachabilityObserver {

    enum Reachability {
        INTERRUPTED,
        WWAN,
        WIFI,
        OTHER
    }

    boolean initializeReachability(boolean bluetoothReachability, Reachability internetReachability, String carrier, String technology);

    void didChangeInternetReachability(Reachability reachability, String carrier, String technology);

    void didChangeBluetoothReachability(boolean reachabiltiy);
}
