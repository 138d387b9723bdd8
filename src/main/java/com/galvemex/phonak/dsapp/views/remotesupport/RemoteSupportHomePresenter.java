/*
 * Watches reachability for the remote support home and turns internet state into the view's online
 * or offline display. It binds itself to the shared reachability object when constructed and stays
 * bound until destroyPresenter is called, which the owning view has to do. Bluetooth changes are
 * ignored.
 */
package com.galvemex.phonak.dsapp.views.remotesupport;

import android.os.Handler;
import android.util.Log;

import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.reachability.ReachabilityObserver;

public class RemoteSupportHomePresenter implements ReachabilityObserver {
    private static final String TAG = RemoteSupportHomePresenter.class.getSimpleName();
    private RemoteSupportHomeContract.View view;

    public RemoteSupportHomePresenter(RemoteSupportHomeContract.View view) {
        this.view = view;
        Factory.instance.getReachability().bindObserver(this);
    }

    @Override
    public boolean initializeReachability(boolean bluetoothReachability, Reachability internetReachability, String internetInterfaceType, String internetInterfaceTechnology) {
        Log.d(TAG, "initializeReachability() bluetoothReachabiltiy:" + bluetoothReachability + " internetReachability:" + internetReachability + " carrier:" + internetInterfaceType + " technology:" + internetInterfaceTechnology);
        if (internetReachability == Reachability.INTERRUPTED) {
            // new Handler() uses the current thread's looper, so showOffline runs later on that
            // thread rather than inside this call. Only an interrupted starting state is shown;
            // any other state leaves the view as laid out.
            Handler handler = new Handler();
            handler.post(() -> view.showOffline());
        }
        return true;
    }

    @Override
    public void didChangeBluetoothReachability(boolean bluetoothReachability) {
        // no action is required
    }

    @Override
    public void didChangeInternetReachability(Reachability internetReachability, String internetInterfaceType, String internetInterfaceTechnology) {
        Log.d(TAG, "didChangeInternetReachability() internetReachability:" + internetReachability + " carrier:" + internetInterfaceType + " technology:" + internetInterfaceTechnology);
        // Any state other than INTERRUPTED is treated as online.
        if (internetReachability == Reachability.INTERRUPTED) {
            view.showOffline();
        } else {
            view.showOnline();
        }
    }

    public void destroyPresenter() {
        Factory.instance.getReachability().unbindObserver(this);
    }
}
