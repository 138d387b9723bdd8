/*
 * Merges Bluetooth and internet reachability from two managers into one state and passes changes
 * on to bound observers. The constructor seeds its fields from the initial values the managers
 * return from addListener, then derives the notified internet values. Later manager callbacks are
 * re-posted to the main looper, where the fields are updated and observers are called. Internet
 * state is kept twice: the raw values last reported and the notified values observers see.
 * Observers are told only when a notified value actually changes.
 */
package com.galvemex.distancesupport.model.reachability;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvemex.distancesupport.manager.reachability.BluetoothReachabilityListener;
import com.galvemex.distancesupport.manager.reachability.BluetoothReachabilityManager;
import com.galvemex.distancesupport.manager.reachability.InternetReachabilityListener;
import com.galvemex.distancesupport.manager.reachability.InternetReachabilityManager;

import java.util.ArrayList;
import java.util.List;

public class Reachability implements BluetoothReachabilityListener, InternetReachabilityListener {

    private static final String TAG = Reachability.class.getSimpleName();

    private final BluetoothReachabilityManager bluetoothReachabilityManager;
    private final InternetReachabilityManager internetReachabilityManager;

    /**
     * Holds only observers that accepted their initial state in bindObserver; they are notified in
     * insertion order.
     */
    private final List<ReachabilityObserver> observers = new ArrayList<>();

    //observed values
    private boolean bluetoothReachability;
    /**
     * Raw values from the internet manager; carrier and technology are stored even while the link
     * is not WWAN.
     */
    private ReachabilityObserver.Reachability internetReachability;
    private String carrier;
    private String technology;

    //notified values
    private ReachabilityObserver.Reachability notifiedInternetReachability;
    private String notifiedCarrier;
    private String notifiedTechnology;

    /**
     * Bound to the main looper, so each listener callback applies its update on the main thread,
     * one at a time.
     */
    private final Handler handler;

    public Reachability(BluetoothReachabilityManager bluetoothReachabilityManager, InternetReachabilityManager internetReachabilityManager) {
        handler = new Handler(Looper.getMainLooper());

        this.bluetoothReachabilityManager = bluetoothReachabilityManager;
        // The value returned by addListener seeds the field, so it holds a state before any change
        // callback arrives.
        bluetoothReachability = this.bluetoothReachabilityManager.addListener(this).reachabiltiy;

        this.internetReachabilityManager = internetReachabilityManager;
        InternetReachabilityManager.Inititalisation inititalisation = internetReachabilityManager.addListener(this);
        switch (inititalisation.reachabiltiy) {
            case INTERRUPTED:
                internetReachability = ReachabilityObserver.Reachability.INTERRUPTED;
                break;
            case WWAN:
                internetReachability = ReachabilityObserver.Reachability.WWAN;
                break;
            case WIFI:
                internetReachability = ReachabilityObserver.Reachability.WIFI;
                break;
            case OTHER:
                internetReachability = ReachabilityObserver.Reachability.OTHER;
                break;
            // An unmapped manager value counts as INTERRUPTED here, unlike didChange, which
            // ignores it, so the field is always assigned.
            default:
                Log.w(TAG, "didChange() reachability=" + inititalisation.reachabiltiy);
                internetReachability = ReachabilityObserver.Reachability.INTERRUPTED;
                break;
        }
        carrier = inititalisation.carrier;
        technology = inititalisation.technology;

        // Derives the notified values without notifying anyone, since no observer can be bound
        // yet.
        updateInternetNotification();
    }

    public boolean getBluetoothReachability() {
        return bluetoothReachability;
    }

    public ReachabilityObserver.Reachability getInternetReachability() {
        return notifiedInternetReachability;
    }

    /**
     * Hands the observer the current Bluetooth flag and the notified internet values, where
     * carrier and technology are null unless the link is WWAN. A duplicate returns true without
     * being initialised again. An observer whose initializeReachability returns false is not added
     * and gets no change callbacks.
     */
    public boolean bindObserver(ReachabilityObserver observer) {
        Log.i(TAG, "bindObserver() observer=" + observer);

        if (observers.contains(observer)) {
            Log.w(TAG, "bindObserver() contains=true observer=" + observer);
            return true;
        }

        if (observer.initializeReachability(bluetoothReachability, notifiedInternetReachability, notifiedCarrier, notifiedTechnology)) {
            observers.add(observer);
            return true;
        } else {
            Log.e(TAG, "bindObserver() initializeReachability=false observer=" + observer);
            return false;
        }
    }

    public void setBluetoothEnabled(boolean enable) {
        bluetoothReachabilityManager.setBluetoothEnabled(enable);
    }

    /**
     * Removes the observer if bound and only logs otherwise; the result is false in both cases.
     */
    public boolean unbindObserver(ReachabilityObserver observer) {
        Log.i(TAG, "unbindObserver() observer=" + observer);

        if (observers.contains(observer)) {
            observers.remove(observer);
        } else {
            Log.w(TAG, "unbindObserver() contains=false observer=" + observer);
        }
        return false;
    }

    public void bluetoothReachabilityDidChangeOnBackground() {
        bluetoothReachabilityManager.bluetoothReachabilityDidChangeOnBackground();
    }

    @Override
    public void didChangeBluetoothReachability(final boolean reachabiltiy, final String error) {
        // State is touched only inside the posted runnable on the main thread; the error text is
        // only logged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "didChangeBluetoothReachability() reachabiltiy=" + reachabiltiy + " error='" + error + "'");

                // Observers hear only real transitions, so a repeated report of the same value
                // produces no callback.
                if (bluetoothReachability != reachabiltiy) {
                    bluetoothReachability = reachabiltiy;

                    for (ReachabilityObserver observer : observers) {
                        observer.didChangeBluetoothReachability(bluetoothReachability);
                    }
                }
            }
        });
    }

    @Override
    public void didChange(final Reachability reachability, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "didChange() reachability=" + reachability + " error='" + error + "'");

                // Maps the listener's value onto the observer enum; an unknown value returns early
                // and keeps the last internet state.
                switch (reachability) {
                    case INTERRUPTED:
                        internetReachability = ReachabilityObserver.Reachability.INTERRUPTED;
                        break;
                    case WWAN:
                        internetReachability = ReachabilityObserver.Reachability.WWAN;
                        break;
                    case WIFI:
                        internetReachability = ReachabilityObserver.Reachability.WIFI;
                        break;
                    case OTHER:
                        internetReachability = ReachabilityObserver.Reachability.OTHER;
                        break;
                    default:
                        Log.w(TAG, "didChange() reachabiltiy=" + reachability);
                        return;
                }

                updateInternetReachability();
            }
        });
    }

    @Override
    public void didChange(final String newCarrier, final String newTechnology) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "didChange() carrier=" + newCarrier + " technology=" + newTechnology);

                // Both are stored whatever the link type, but they reach observers only while the
                // link is WWAN.
                carrier = newCarrier;
                technology = newTechnology;

                updateInternetReachability();
            }
        });
    }

    /**
     * Recomputes the notified values and notifies only if reachability, carrier or technology
     * differs from before. For example, on WIFI a carrier change from null to a name leaves the
     * notified carrier null, so no observer is called. On WWAN the same change sets the notified
     * carrier to the name and every observer is called.
     */
    private void updateInternetReachability() {

        // The previous notified values must be captured before updateInternetNotification
        // overwrites them.
        ReachabilityObserver.Reachability previousReachability = notifiedInternetReachability;
        String previousCarrier = notifiedCarrier;
        String previousTechnology = notifiedTechnology;

        updateInternetNotification();

        if (previousReachability != notifiedInternetReachability ||
                !isEqual(previousCarrier, notifiedCarrier) ||
                !isEqual(previousTechnology, notifiedTechnology)) {

            if (observers.size()>0) {
                for (ReachabilityObserver observer : observers) {
                    observer.didChangeInternetReachability(notifiedInternetReachability, notifiedCarrier, notifiedTechnology);
                }
            } else {
                Log.i(TAG, "updateInternetReachability() reachability=" + notifiedInternetReachability + " carrier=" + notifiedCarrier + " technology=" + notifiedTechnology);
            }
        }
    }

    /**
     * Carrier and technology are cleared for every link except WWAN, where an unknown value
     * becomes "?". For example, WWAN with carrier null and technology set yields carrier "?" and
     * the technology unchanged.
     */
    private void updateInternetNotification() {
        switch (internetReachability) {
            case OTHER:
            case WIFI:
            case INTERRUPTED:
                notifiedInternetReachability = internetReachability;
                notifiedCarrier = null;
                notifiedTechnology = null;
                break;
            case WWAN:
                notifiedInternetReachability = internetReachability;
                notifiedCarrier = carrier!=null ? carrier : "?";
                notifiedTechnology = technology!=null ? technology : "?";
                break;
            default:
                Log.w(TAG, "updateInternetReachability() internetReachability=" + internetReachability);
                break;
        }
    }

    /**
     * Null-safe string equality: two nulls are equal, and null against a string is not.
     */
    private boolean isEqual(String a, String b) {
        if (a==null) {
            return b==null;
        } else {
            if (b==null) {
                return false;
            } else {
                return a.equals(b);
            }
        }
    }
}
