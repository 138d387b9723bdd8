/*
 * Watches Bluetooth reachability and opens BluetoothActivity whenever Bluetooth is reported off,
 * both in the initial report and on later changes. It binds itself in the constructor and unbinds
 * only in finalize.
 */
package com.galvemex.phonak.dsapp.views.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.reachability.ReachabilityObserver;

public class BluetoothOffManager implements ReachabilityObserver {

    private Context context;
    private Handler handler;

    public BluetoothOffManager(Context context) {
        this.context = context;
        // A Handler built here posts to the looper of the constructing thread, so launches run
        // there even when reachability calls arrive on another thread.
        handler = new Handler();
        Factory.instance.getReachability().bindObserver(this);
    }

    private void launchBTActivity() {
        // NEW_TASK is needed because the stored context may not be an activity. Each off report
        // posts its own start request.
        handler.post(() -> context
            .startActivity(new Intent(
                context,
                BluetoothActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        );
    }

    @Override
    protected void finalize() throws Throwable {
        Factory.instance.getReachability().unbindObserver(this);
        super.finalize();
    }

    // ReachabilityObserver
    @Override
    public boolean initializeReachability(boolean bluetoothReachability, Reachability internetReachability, String carrier, String technology) {
        // When Bluetooth is already on at startup, nothing opens; true is returned either way.
        if (bluetoothReachability == false) {
            launchBTActivity();
        }
        return true;
    }

    @Override
    public void didChangeBluetoothReachability(boolean bluetoothReachability) {
        if (bluetoothReachability == false) {
            launchBTActivity();
        }
    }

    @Override
    public void didChangeInternetReachability(Reachability internetReachability, String carrier, String technology) {
    }
}
