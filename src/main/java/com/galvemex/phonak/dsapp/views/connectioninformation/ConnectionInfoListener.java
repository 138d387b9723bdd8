/*
 * Forwards network reachability and app foreground or background changes to the remote support
 * service, and refreshes the battery level with each update. startListening stores the context and
 * registers with both the reachability source and the notification handler, and stopListening
 * unregisters from both. The stored context must be set before any callback fires, because every
 * update reads the battery through it. Both reachability callbacks share one path that maps the
 * reachability value to an InternetReachability status.
 */
package com.galvemex.phonak.dsapp.views.connectioninformation;

import android.content.Context;
import android.os.BatteryManager;

import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.reachability.ReachabilityObserver;
import com.galvemex.phonak.dsapp.views.conference.NotificationHandler;
import com.galvemex.remotesupport.model.remotesupport.InternetReachability;
import com.galvemex.remotesupport.model.remotesupport.InternetReachabilityStatus;

public class ConnectionInfoListener implements
    ReachabilityObserver,
    NotificationHandler.NotificationHandlerStateChangedListener {

  private Context context;

  public void startListening(Context context) {
    this.context = context;
    // The context is assigned before registering, since any callback reads the battery through it.
    Factory.instance.getReachability().bindObserver(this);
    NotificationHandler.addListener(this);
  }

  public void stopListening() {
    Factory.instance.getReachability().unbindObserver(this);
    NotificationHandler.removeListener(this);
  }

  @Override public void didChangeBluetoothReachability(final boolean isReachable) {

  }

  @Override
  public boolean initializeReachability(
      final boolean isReachable,
      final Reachability reachability,
      final String networkName,
      final String reachabilityDetails) {
    // Pushes the initial state and returns true; the initial reachable flag itself is not used.
    updateConnectionInformation(reachability, networkName,reachabilityDetails);
    return true;
  }

  @Override
  public void didChangeInternetReachability(
      final Reachability reachability,
      final String networkName,
      final String reachabilityDetails) {
    updateConnectionInformation(reachability, networkName,reachabilityDetails);
  }

  @Override
  public void notificationStateChanged(final boolean inBackground) {
    updateBatteryStatus();
    com.galvemex.remotesupport.model.factory.Factory.getRemoteSupportService().setApplicationInBackground(inBackground);
  }

  private static String FOUR_G = "4G";
  private static String THREE_G = "3G";
  private static String TWO_G = "2G";
  private static String UNKNOWN = "unknown";

  private void updateBatteryStatus(){
    BatteryManager bm = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
    // Capacity is a percentage, for example 87, which becomes 0.87 below; 0 stays at 0.0.
    int batLevelInPercent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

    Double batteryLevel = 0.0;
    if(batLevelInPercent != 0)
      batteryLevel =(double) batLevelInPercent / 100;

    com.galvemex.remotesupport.model.factory.Factory.getRemoteSupportService().setBatteryStatus(batteryLevel);
  }

  private void updateConnectionInformation(
          final Reachability reachability,
          final String networkName,
          final String networkDetails) {
    // Starts as Undefined, so OTHER and any value not listed in the switch both report Undefined.
    InternetReachability ir = InternetReachability.Undefined;

    switch (reachability){
      case INTERRUPTED:
        ir = InternetReachability.Interrupted;
        break;
      case WWAN:
        ir = InternetReachability.ViaWWAN;
        break;
      case WIFI:
        ir = InternetReachability.ViaWiFi;
        break;
      case OTHER:
        ir = InternetReachability.Undefined;
        break;
    }

    // Each connection update also sends a fresh battery level before the new reachability status.
    updateBatteryStatus();
    InternetReachabilityStatus inetStatus = new InternetReachabilityStatus(ir, networkName, networkDetails);
    com.galvemex.remotesupport.model.factory.Factory.getRemoteSupportService().setInternetReachability(inetStatus);
  }
}
