/*
 * Observer that adds a subscription once the subscription model is started. bind() stores the
 * callback and binds to the subscription from Factory.instance, then adds at once or waits for a
 * STARTED change. An add result, a STOPPED state or an error unbinds it and passes that error to
 * the callback's finished.
 */
package com.galvemex.distancesupport.model.setup;

import android.os.Handler;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

/**
 * Adds a subscription of the signed-in user, given by invite code or by signed subscription id
 * (the other is null).
 */
class AddSubscriptionObserverImpl extends DefaultSubscriptionObserverImpl implements AddSubscriptionHandler.Observer {

    private final String inviteCode;
    private final String signedSubscriptionId;
    private final Handler handler;
    private SetupInteractorCallback callback;
    /**
     * Cleared in bind() before binding and read right after. Only a STARTED state reported to
     * initializeSubscriptionState in between triggers an immediate add.
     */
    private boolean started;

    AddSubscriptionObserverImpl(String inviteCode, String signedSubscriptionId) {
        this.inviteCode = inviteCode;
        this.signedSubscriptionId = signedSubscriptionId;
        // The no-argument Handler uses the looper of the constructing thread, so this object must
        // be built on a thread that has one.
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
            add();
        } else if (state == GeneralStatus.GeneralState.STOPPED || error != null) {
            unbindObserver();
            // Without an error, the state's name becomes the error message, so a STOPPED state is
            // still reported as a failure.
            callback.finished(error != null ? error : new MyPhonakError(state.toString()));
        }
    }

    @Override
    public void didAddSubscription(SubscriptionInfo subscription, MyPhonakError error) {
        unbindObserver();
        callback.finished(error);
    }

    @Override
    public void bind(SetupInteractorCallback callback) {
        this.callback = callback;
        started = false;
        Factory.instance.getSubscription().bindObserver(this);
        if (started) {
            add();
        }
    }

    private void add() {
        if (inviteCode != null) {
            Factory.instance.getSubscription().addSubscriptionWithCode(inviteCode, false);
        } else {
            Factory.instance.getSubscription().addSubscriptionWithSignedSubscriptionId(signedSubscriptionId, false);
        }
    }

    private void unbindObserver() {
        // Posted rather than done directly, so the observer leaves the subscription after the
        // current callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Factory.instance.getSubscription().unbindObserver(AddSubscriptionObserverImpl.this);
            }
        });
    }
}
