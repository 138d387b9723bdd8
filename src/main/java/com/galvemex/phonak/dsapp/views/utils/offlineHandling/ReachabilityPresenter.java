package com.galvemex.phonak.dsapp.views.utils.offlineHandling;

import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.reachability.ReachabilityObserver;

/**
 * Watches the internet reachability for a screen. A View is told once the screen has to give up
 * because it is offline; an InternetOnOfflineView is told the state at the start and each change
 * between online and offline.
 */
public class ReachabilityPresenter implements ReachabilityObserver {

    public interface View {
        void finishedBecauseOffline();
    }

    public interface InternetOnOfflineView {
        void onInternetOnline();

        void onInternetOffline();

        void initialOfflineState(boolean offline);
    }

    private View view;
    private InternetOnOfflineView internetOnOfflineView;
    private boolean offline;

    public ReachabilityPresenter(View view) {
        this.view = view;
        Factory.instance.getReachability().bindObserver(this);
    }

    public ReachabilityPresenter(InternetOnOfflineView internetOnOfflineView) {
        this.internetOnOfflineView = internetOnOfflineView;
        Factory.instance.getReachability().bindObserver(this);
    }

    /**
     * True when offline; the View has then been told to finish.
     */
    protected boolean isOfflineAndDidNotifyView() {
        if (offline && view != null) {
            view.finishedBecauseOffline();
        }
        return offline;
    }

    public void destroyPresenter() {
        Factory.instance.getReachability().unbindObserver(this);
        view = null;
        internetOnOfflineView = null;
    }

    @Override
    public boolean initializeReachability(boolean bluetoothReachability, Reachability internetReachability, String carrier, String technology) {
        offline = internetReachability == Reachability.INTERRUPTED;
        if (internetOnOfflineView != null) {
            internetOnOfflineView.initialOfflineState(offline);
        }
        return true;
    }

    @Override
    public void didChangeInternetReachability(Reachability reachability, String carrier, String technology) {
        boolean nowOffline = reachability == Reachability.INTERRUPTED;
        if (nowOffline != offline) {
            offline = nowOffline;
            if (internetOnOfflineView != null) {
                if (offline) {
                    internetOnOfflineView.onInternetOffline();
                } else {
                    internetOnOfflineView.onInternetOnline();
                }
            }
        }
    }

    @Override
    public void didChangeBluetoothReachability(boolean reachabiltiy) {
    }
}
