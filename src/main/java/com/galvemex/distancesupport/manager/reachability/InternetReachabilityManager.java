/*
 * Registers internet reachability listeners; each registration returns an Inititalisation carrying
 * a reachability kind, a carrier and a technology.
 */
package com.galvemex.distancesupport.manager.reachability;

public interface InternetReachabilityManager {

  public class Inititalisation {
    public InternetReachabilityListener.Reachability reachabiltiy;
    public String carrier;
    public String technology;
  }

  Inititalisation addListener(InternetReachabilityListener internetReachabilityListener);
}
