/*
 * Sends a device-state update for every given subscription id and reports once, when all replies
 * have arrived or when the first error arrives. bind stores the callback, registers the observer,
 * and starts at once if binding reported STARTED; otherwise it starts on a STARTED state change.
 * numberOfSubscribtions counts outstanding replies, and each reply decrements it. For example,
 * with 3 ids, error-free replies leave 2, then 1, then 0, and the third calls finished(null). If
 * the second reply carries an error, the count is forced to 0 and finished(error) is called. The
 * guard at the top then ignores the third reply.
 */
package com.galvemex.distancesupport.model.setup;

import android.os.Handler;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

class SubscriptionObserverUpdateDeviceState extends DefaultSubscriptionObserverImpl implements LoginHandler.Observer {

    private SetupInteractorCallback callback;
    private Handler handler;
    private boolean started;
    private int numberOfSubscribtions;
    private String[] subscriptionIds;
    /**
     * Passed unchanged to every update request.
     */
    private boolean doUpdate;

    SubscriptionObserverUpdateDeviceState(String[] subscriptionIds, boolean doUpdate) {
        this.subscriptionIds = subscriptionIds;
        this.doUpdate = doUpdate;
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
            // A STOPPED state or an error instead unbinds and reports. A missing error becomes one
            // named after the state.
            doExecute();
        } else if (state == GeneralStatus.GeneralState.STOPPED || error != null) {
            unbindObserver();
            if (error == null) {
                error = new MyPhonakError(state.toString());
            }
            callback.finished(error);
        }
    }

    @Override
    public void didUpdateDeviceStateForSubscription(SubscriptionInfo subscriptionInfo, MyPhonakError error) {
        // Drops replies that arrive after completion or before any request went out.
        if (numberOfSubscribtions <= 0) {
            return;
        }
        numberOfSubscribtions--;
        if (error != null || numberOfSubscribtions == 0) {
            // Zeroing here makes the guard discard the remaining replies, so finished runs once.
            numberOfSubscribtions = 0;
            unbindObserver();
            callback.finished(error);
        }
    }

    private void unbindObserver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Factory.instance.getSubscription().unbindObserver(SubscriptionObserverUpdateDeviceState.this);
            }
        });
    }

    @Override
    public void bind(SetupInteractorCallback callback) {
        this.callback = callback;
        started = false;
        Factory.instance.getSubscription().bindObserver(this);
        if (started) {
            doExecute();
        }
    }

    private void doExecute() {
        // Set before the requests are sent, so every reply, even one that arrives during the loop,
        // is counted against it.
        numberOfSubscribtions = subscriptionIds.length;
        // Computed once, so every subscription gets the same paired flag.
        boolean isPaired = com.galvemex.remotesupport.model.factory.Factory.getPairing().devicesSize() > 0;
        for (String subscriptionId : subscriptionIds) {
            Factory.instance.getSubscription().updateDeviceStateForSubscription(subscriptionId, isPaired, doUpdate);
        }
    }
}
