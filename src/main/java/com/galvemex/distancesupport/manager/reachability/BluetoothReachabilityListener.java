/*
 * Listener told of a Bluetooth reachability flag together with an error string.
 */
package com.galvemex.distancesupport.manager.reachability;

public interface BluetoothReachabilityListener {

  void didChangeBluetoothReachability(boolean reachability, String error);
}
