/*
 * Reports to registered listeners whether the Bluetooth adapter is on. All listener-list and
 * adapter work is posted to one private HandlerThread, so the ArrayList of listeners is only read
 * and written on that thread. Adapter state broadcasts and
 * bluetoothReachabilityDidChangeOnBackground both lead to didChange, which re-reads the state and
 * notifies every listener, but only while the foreground check passes. addListener blocks its
 * caller until the handler thread has added the listener and sampled the current state.
 */
package com.galvemex.distancesupport.manager.common.reachability;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.galvemex.distancesupport.manager.reachability.BluetoothReachabilityListener;
import com.galvemex.distancesupport.manager.reachability.BluetoothReachabilityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BluetoothReachabilityManagerCommon implements BluetoothReachabilityManager {

    /**
     * Posts the same re-check that the broadcast receiver triggers and returns at once; listeners
     * hear of it on the handler thread.
     */
    @Override
    public void bluetoothReachabilityDidChangeOnBackground() {
        didChange();
    }

    private static final String TAG = BluetoothReachabilityManagerCommon.class.getSimpleName();

    /**
     * Bound to the looper of the thread started in the constructor. Posted tasks run there one at
     * a time and in order, which keeps listener and adapter access on a single thread.
     */
    private final Handler handler;

    private final List<BluetoothReachabilityListener> listeners;

    /**
     * Null on a device without Bluetooth. Every use checks for this and either treats the state as
     * off or skips the call.
     */
    private final BluetoothAdapter adapter;

    private       Context                                     context;

    public BluetoothReachabilityManagerCommon(Context context) {
        HandlerThread handlerThread = new HandlerThread(TAG);
        this.context = context;
        // The thread must be started before getLooper() is called, or there is no looper to bind
        // the handler to.
        handlerThread.start();

        this.handler = new Handler(handlerThread.getLooper());

        this.listeners = new ArrayList<>();

        this.adapter = BluetoothAdapter.getDefaultAdapter();

        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        BluetoothReachabilityManagerCommon.this.didChange();
                    }
                }
            }
        };
        context.registerReceiver(broadcastReceiver, intentFilter);

    }

    /**
     * Returns true as soon as any entry from getRunningAppProcesses reports IMPORTANCE_FOREGROUND.
     * It returns false when the service or the list is null, or when no entry matches.
     */
    private static boolean isAppOnForeground(Context context) {
        boolean isAppOnForeground = false;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcessInfoList =
                    activityManager.getRunningAppProcesses();
            if (appProcessInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
                    if (appProcessInfo.importance ==
                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isAppOnForeground = true;
                        break;
                    }
                }
            }
        }

        return isAppOnForeground;

    }

    /**
     * The returned object is a copy made after the latch opens, or null if the wait is
     * interrupted; in that case the listener is still added later, because its task is already
     * queued. Calling this on the handler thread, for instance from a listener callback, would
     * block forever, since the latch is counted down by a task queued behind the caller.
     */
    @Override
    public BluetoothReachabilityManager.Inititalisation addListener(BluetoothReachabilityListener listener) {
        Log.d(TAG, "addListener() listener=" + listener);
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final Inititalisation inititalisation = new Inititalisation();

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                listeners.add(listener);

                // Without Bluetooth hardware there is no adapter: Bluetooth counts as off.
                int bluetoothAdapterState = adapter != null ? adapter.getState() : BluetoothAdapter.STATE_OFF;

                Log.i(TAG, "addListener() bluetoothAdapterState=" + bluetoothAdapterState);

                // Only STATE_ON counts as reachable; STATE_TURNING_ON and STATE_TURNING_OFF both
                // report false.
                boolean bluetoothReachability = bluetoothAdapterState
                        == BluetoothAdapter.STATE_ON;
                inititalisation.reachabiltiy = bluetoothReachability;
                countDownLatch.countDown();
            }
        });


        // Block until the handler thread has registered the listener and read the state.
        try {
            countDownLatch.await();
            Inititalisation copy = new Inititalisation();
            copy.reachabiltiy = inititalisation.reachabiltiy;
            return copy;
        } catch (InterruptedException e) {
            Log.e(TAG, "exception=" + e.getMessage());
            return null;
        }

    }

    /**
     * The request runs later on the handler thread, and the return values of enable() and
     * disable() are not looked at. Any resulting state change arrives through the
     * ACTION_STATE_CHANGED broadcast, like any other change.
     */
    @Override
    public void setBluetoothEnabled(final boolean bluetoothEnabled) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setBluetoothEnabled() bluetoothEnabled=" + bluetoothEnabled);

                if (adapter == null) {
                    return;
                }
                if (bluetoothEnabled) {
                    adapter.enable();
                } else {
                    adapter.disable();
                }
            }
        });
    }

    private void didChange() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {

                // While the foreground check fails, the change is dropped rather than queued.
                // Listeners hear nothing until a later change arrives while the check passes.
                if (BluetoothReachabilityManagerCommon.isAppOnForeground(context)) {
                int bluetoothAdapterState = adapter != null ? adapter.getState() : BluetoothAdapter.STATE_OFF;

                Log.i(TAG, "didChange() bluetoothAdapterState=" + bluetoothAdapterState);

                boolean bluetoothReachability = bluetoothAdapterState
                        == BluetoothAdapter.STATE_ON;
                for (BluetoothReachabilityListener listener : listeners) {
                    listener.didChangeBluetoothReachability(bluetoothReachability, null);
                }
            }
            }
        });
    }
}
