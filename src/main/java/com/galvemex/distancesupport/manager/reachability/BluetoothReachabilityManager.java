/*
 * Bluetooth reachability source: registering a listener returns an Inititalisation holding one
 * reachability flag; callers push adapter and background changes.
 */
package com.galvemex.distancesupport.manager.reachability;

public interface BluetoothReachabilityManager {

  class Inititalisation {
    public boolean reachabiltiy;
  }

  Inititalisation addListener(BluetoothReachabilityListener bluetoothAdapterListener);

  void setBluetoothEnabled(boolean bluetoothEnabled);

  void bluetoothReachabilityDidChangeOnBackground();
}
