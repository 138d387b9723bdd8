/*
 * Callback for internet reachability changes, reported as a connection kind with technology, or as
 * carrier with technology.
 */
package com.galvemex.distancesupport.manager.reachability;

public interface InternetReachabilityListener {
  public enum Reachability {
    INTERRUPTED,
    WWAN,
    WIFI,
    OTHER
  }

  public void didChange(Reachability reachability, String technology);
  public void didChange(String carrier, String technology);
}
