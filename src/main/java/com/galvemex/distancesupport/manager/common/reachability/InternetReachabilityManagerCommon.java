/*
 * Tracks internet reachability (no network, mobile, Wi-Fi or other) and the cellular carrier name
 * and generation, and reports them to registered listeners. Connectivity broadcasts lead to
 * didChangeConnectivity, which sends only the reachability. Service-state callbacks from
 * TelephonyManager lead to didChangeTelephony, which sends carrier and technology through a
 * separate didChange overload. Both, like addListener, post their work to one private
 * HandlerThread, so listener-list access and system-service reads happen on that thread in posting
 * order. addListener blocks until its queued task has filled a full snapshot.
 */
package com.galvemex.distancesupport.manager.common.reachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galvemex.distancesupport.manager.reachability.InternetReachabilityListener;
import com.galvemex.distancesupport.manager.reachability.InternetReachabilityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class InternetReachabilityManagerCommon extends PhoneStateListener
        implements InternetReachabilityManager {

    private static final String TAG = InternetReachabilityManagerCommon.class.getSimpleName();

    private final ConnectivityManager connectivityManager;

    private final TelephonyManager telephonyManager;

    /**
     * Bound to the looper of the thread started in the constructor. Posted tasks run one at a time
     * and in order, which keeps the unsynchronized listener list on one thread.
     */
    private final Handler handler;

    /**
     * Touched only by tasks on the handler thread; notifications walk it in insertion order.
     */
    private final List<InternetReachabilityListener> listeners;

    public InternetReachabilityManagerCommon(Context context) {
        HandlerThread handlerThread = new HandlerThread(TAG);

        handlerThread.start();

        this.handler = new Handler(handlerThread.getLooper());

        this.listeners = new ArrayList<>();

        this.connectivityManager = (ConnectivityManager) (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action != null) {

                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        InternetReachabilityManagerCommon.this.didChangeConnectivity();
                    }
                }
            }
        };

        // The receiver runs on the main thread and only posts work, so no network state is read
        // there.
        context.registerReceiver(broadcastReceiver, intentFilter);

        this.telephonyManager = (TelephonyManager) (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        // An anonymous PhoneStateListener is registered for service-state changes. Its callback
        // posts didChangeTelephony before passing on to the base method.
        this.telephonyManager.listen(new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                didChangeTelephony();
                super.onServiceStateChanged(serviceState);
            }
        }, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    /**
     * Reachability, carrier and technology are sampled in the same task that adds the listener, so
     * every change task queued after it reaches the new listener. The caller gets a copy, or null
     * if interrupted, in which case the task still runs later. Calling this on the handler thread,
     * such as from a listener callback, would block forever.
     */
    @Override
    public Inititalisation addListener(final InternetReachabilityListener listener) {
        Log.d(TAG, "addListener() listener=" + listener);
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final Inititalisation snapshot = new Inititalisation();

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                InternetReachabilityManagerCommon.this.listeners.add(listener);

                snapshot.reachabiltiy = getReachability();

                snapshot.carrier = getCarrier();

                snapshot.technology = getTechnology();

                Log.i(TAG, "inititalisation done");
                countDownLatch.countDown();
            }
        });

        // Block until the handler thread has registered the listener and read the state.
        try {
            countDownLatch.await();
            Inititalisation copy = new Inititalisation();
            copy.reachabiltiy = snapshot.reachabiltiy;
            copy.carrier = snapshot.carrier;
            copy.technology = snapshot.technology;
            return copy;
        } catch (InterruptedException e) {
            Log.e(TAG, "exception=" + e.getMessage());
            return null;
        }

    }

    /**
     * Passes null as the second argument; only the reachability is reported on this path.
     */
    private void didChangeConnectivity() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                InternetReachabilityListener.Reachability reachability = getReachability();

                Log.i(TAG, "didChangeConnectivity() reachability=" + reachability);

                for (InternetReachabilityListener listener : listeners) {
                    listener.didChange(reachability, null);
                }
            }
        });
    }

    /**
     * Sends carrier and technology together even if only one of them changed; reachability is not
     * re-read on this path.
     */
    private void didChangeTelephony() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                String carrier = getCarrier();

                String technology = getTechnology();

                Log.i(TAG,
                        "didChangeTelephony() carrier=" + carrier + " " + "technology=" + technology);

                for (InternetReachabilityListener listener : listeners) {
                    listener.didChange(carrier, technology);
                }

            }
        });
    }

    /**
     * INTERRUPTED covers both the case of no active network and an active network that is not
     * available.
     */
    private InternetReachabilityListener.Reachability getReachability() {
        Log.i(TAG, "getReachability()");

        InternetReachabilityListener.Reachability reachability;

        NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        if ((networkInfo == null) || (!networkInfo.isAvailable())) {
            reachability = InternetReachabilityListener.Reachability.INTERRUPTED;
        } else {
            int networkType = networkInfo.getType();

            switch (networkType) {
                case ConnectivityManager.TYPE_MOBILE:
                // Type 6 is grouped with TYPE_MOBILE and reported as WWAN.
                case 6:
                    reachability = InternetReachabilityListener.Reachability.WWAN;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    reachability = InternetReachabilityListener.Reachability.WIFI;
                    break;
                // Any other type, such as TYPE_ETHERNET, becomes OTHER.
                default:
                    reachability = InternetReachabilityListener.Reachability.OTHER;
            }
        }

        return reachability;
    }

    /**
     * Passes through whatever name TelephonyManager reports, unchanged.
     */
    private String getCarrier() {
        Log.i(TAG, "getCarrier()");
        return this.telephonyManager.getNetworkOperatorName();
    }

    /**
     * Maps the telephony network type to a generation label. GPRS, EDGE, CDMA, 1xRTT and iDEN give
     * "2G"; UMTS, the EVDO and HSPA variants and eHRPD give "3G"; LTE gives "4G". Any other value
     * is shown as its number in brackets, e.g. NETWORK_TYPE_UNKNOWN (0) gives "?(0)".
     */
    private String getTechnology() {
        Log.i(TAG, "getTechnology()");

        String technology;

        int networkType = this.telephonyManager.getNetworkType();

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                technology = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                technology = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                technology = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                technology = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                technology = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                technology = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                technology = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                technology = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                technology = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                technology = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                technology = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                technology = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                technology = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                technology = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                technology = "4G";
                break;
            default:
                technology = "?(" + String.valueOf(networkType) + ")";
        }

        return technology;
    }
}
