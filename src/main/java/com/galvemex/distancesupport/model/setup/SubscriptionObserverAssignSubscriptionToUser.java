/*
 * Assigns a signed subscription id to the user through the subscription service and reports the
 * outcome to a SetupInteractorCallback. bind must be called first: it stores the callback,
 * registers this observer, and sends the assignment at once if binding reported STARTED. Otherwise
 * the assignment is sent when didChangeSubscriptionState reports STARTED. Either
 * didAssignSubscriptionToUser or a STOPPED or error state ends the run. Both unbind through a
 * posted Handler task and call finished once with the error or null. Pairing is read through the
 * remotesupport Factory, while subscription calls go through the distancesupport Factory written
 * out in full.
 */
package com.galvemex.distancesupport.model.setup;

import android.os.Handler;
import android.util.Log;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.galvemex.remotesupport.model.factory.Factory;

class SubscriptionObserverAssignSubscriptionToUser extends DefaultSubscriptionObserverImpl implements LoginHandler.Observer {

    private static final String TAG = SubscriptionObserverAssignSubscriptionToUser.class.getSimpleName();
    /**
     * Null until bind runs, so the events that call finished depend on bind having stored it.
     */
    private SetupInteractorCallback callback;
    private Handler handler;
    /**
     * Set only by initializeSubscriptionState, which bindObserver may invoke while bind is
     * running.
     */
    private boolean started;
    private String signedSubscriptionId;

    SubscriptionObserverAssignSubscriptionToUser(String signedSubscriptionId) {
        this.signedSubscriptionId = signedSubscriptionId;
        // Handler() attaches to the constructing thread's Looper, which is where deferred unbinds
        // run.
        this.handler = new Handler();
    }

    @Override
    public boolean initializeSubscriptionState(GeneralStatus.GeneralState state) {
        if (state == GeneralStatus.GeneralState.STARTED) {
            started = true;
        }
        return true;
    }

    @Override
    public void didChangeSubscriptionState(GeneralStatus.GeneralState state, MyPhonakError error) {
        if (state == GeneralStatus.GeneralState.STARTED && error == null) {
            // The paired flag is read at request time: true when the pairing layer holds at least
            // one device, e.g. 2 devices gives true and 0 gives false.
            boolean isPaired = Factory.getPairing().devicesSize() > 0;
            Log.d(TAG, "try to  assignSubscriptionToUser signedSubscriptionId = " + signedSubscriptionId + ", isPaired = " + isPaired);
            com.galvemex.distancesupport.model.factory.Factory.instance.getSubscription().assignSubscriptionToUser(signedSubscriptionId, isPaired);
        } else if (state == GeneralStatus.GeneralState.STOPPED || error != null) {
            unbindObserver();
            if (error == null) {
                // A STOPPED state without an error still produces an error, named after the state,
                // so the callback sees a failure.
                error = new MyPhonakError(state.toString());
            }
            Log.e(TAG, "assignSubscriptionToUser failed: " + error);
            Log.e(TAG, "createAccount failed");
            callback.finished(error);
        }
    }

    @Override
    public void didAssignSubscriptionToUser(SubscriptionInfo subscriptionInfo, MyPhonakError error) {
        unbindObserver();
        if (error == null) {
            Log.d(TAG, "assignSubscriptionToUser successful");
            Log.d(TAG, "createAccount successful");
        } else {
            Log.e(TAG, "assignSubscriptionToUser failed: " + error);
            Log.e(TAG, "createAccount failed");
        }
        callback.finished(error);
    }

    private void unbindObserver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removes this same instance, the one that bind registered.
                com.galvemex.distancesupport.model.factory.Factory.instance.getSubscription().unbindObserver(SubscriptionObserverAssignSubscriptionToUser.this);
            }
        });
    }

    @Override
    public void bind(SetupInteractorCallback callback) {

        this.callback = callback;
        // Reset before binding, so a STARTED seen by an earlier bind does not trigger a second
        // assignment here.
        started = false;
        com.galvemex.distancesupport.model.factory.Factory.instance.getSubscription().bindObserver(this);
        if (started) {
            boolean isPaired = Factory.getPairing().devicesSize() > 0;
            Log.d(TAG, "try to  assignSubscriptionToUser signedSubscriptionId = " + signedSubscriptionId + ", isPaired = " + isPaired);
            com.galvemex.distancesupport.model.factory.Factory.instance.getSubscription().assignSubscriptionToUser(signedSubscriptionId, isPaired);
        }
    }
}
