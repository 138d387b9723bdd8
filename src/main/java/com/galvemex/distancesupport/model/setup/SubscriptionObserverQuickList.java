/*
 * Binds to the subscription model, asks for the quick subscription list once the model is STARTED,
 * and reports through SetupInteractorCallback.finished. The started flag records whether
 * initializeSubscriptionState reported STARTED during bindObserver. If it did, bind sends the
 * request at once; if not, didChangeSubscriptionState sends it on the first STARTED change without
 * an error. Each ending path queues the unbind before calling finished.
 */
package com.galvemex.distancesupport.model.setup;

import android.os.Handler;
import android.util.Log;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

import java.util.List;

/**
 * Checks at sign-in that the user has at least one subscription.
 */
class SubscriptionObserverQuickList extends DefaultSubscriptionObserverImpl implements LoginHandler.Observer {

    private static final String TAG = SubscriptionObserverQuickList.class.getSimpleName();

    private SetupInteractorCallback callback;
    private final Handler handler;
    private boolean started;

    SubscriptionObserverQuickList() {
        // The Handler takes the Looper of the constructing thread, which must have one; the unbind
        // posted later runs on that thread.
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
            Factory.instance.getSubscription().quickListSubscriptionInfos();
        } else if (state == GeneralStatus.GeneralState.STOPPED || error != null) {
            unbindObserver();
            // A STOPPED state without an error is reported as an error built from the state name.
            callback.finished(error != null ? error : new MyPhonakError(state.toString()));
        }
    }

    @Override
    public void didGetSubscriptionInfoList(List<SubscriptionInfo> subscriptions, MyPhonakError error) {
        unbindObserver();
        // An error from the server is kept as it is. Only an error-free result is checked for
        // emptiness, so subscriptions is read only when error is null. For example, an empty list
        // with no error finishes with "No subscription found".
        if (error == null && subscriptions.isEmpty()) {
            error = new MyPhonakError("No subscription found");
        }
        Log.d(TAG, "quick list done, error=" + error);
        callback.finished(error);
    }

    @Override
    public void bind(SetupInteractorCallback callback) {
        this.callback = callback;
        // This is reset before binding because initializeSubscriptionState, if called during
        // bindObserver, sets it to true.
        started = false;
        Factory.instance.getSubscription().bindObserver(this);
        if (started) {
            Factory.instance.getSubscription().quickListSubscriptionInfos();
        }
    }

    /**
     * The removal is posted, so it happens after the current callback returns.
     */
    private void unbindObserver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Factory.instance.getSubscription().unbindObserver(SubscriptionObserverQuickList.this);
            }
        });
    }
}
