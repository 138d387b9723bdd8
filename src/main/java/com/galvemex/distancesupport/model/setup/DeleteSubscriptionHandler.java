/*
 * Deletes one subscription through the subscription service once that service is started, and
 * reports the outcome to the caller's callback. An inner observer is bound at construction. The
 * delete is sent right away if the service reported STARTED during binding, or otherwise when the
 * state changes to STARTED. The delete result, or a stop or error before it, unbinds the observer
 * on a later looper turn and forwards the error, which is null only on a successful delete.
 */
package com.galvemex.distancesupport.model.setup;

import android.os.Handler;
import android.util.Log;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.invite.SubscriptionObserver;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

public class DeleteSubscriptionHandler {
    private static final String TAG = DeleteSubscriptionHandler.class.getSimpleName();
    private SetupInteractorCallback callback;
    private Handler handler;
    private boolean alreadyStarted;
    private String subscriptionId;
    private SubscriptionObserver observer;

    DeleteSubscriptionHandler(String subscriptionId, SetupInteractorCallback callback) {
        this.subscriptionId = subscriptionId;
        this.callback = callback;
        observer = new SubscriptionObserverImpl();
        // The Handler ties the deferred unbind to the constructing thread's looper, so that thread
        // must have one.
        handler = new Handler();
        Factory.instance.getSubscription().bindObserver(observer);

        // alreadyStarted is updated in bindObserver call
        if (alreadyStarted) {
            Factory.instance.getSubscription().deleteSubscription(subscriptionId);
        }
    }

    private class SubscriptionObserverImpl extends DefaultSubscriptionObserverImpl {
        @Override
        public boolean initializeSubscriptionState(GeneralStatus.GeneralState state) {
            if (state == GeneralStatus.GeneralState.STARTED) {
                alreadyStarted = true;
            }
            return true;
        }

        @Override
        public void didChangeSubscriptionState(GeneralStatus.GeneralState state, MyPhonakError error) {
            if (state == GeneralStatus.GeneralState.STARTED && error == null) {
                Factory.instance.getSubscription().deleteSubscription(subscriptionId);
            } else if (state == GeneralStatus.GeneralState.STOPPED || error != null) {
                // Covers STOPPED and any error, including one reported with STARTED; a STOPPED
                // without an error becomes an error named after the state.
                unbindAsync();
                if (error == null) {
                    error = new MyPhonakError(state.toString());
                }
                Log.e(TAG, "removeSubscription failed: " + error);
                callback.finished(error);
            }
        }

        @Override
        public void didDeleteSubscription(SubscriptionInfo subscriptionInfo, MyPhonakError error) {
            // The observer is removed after this callback returns; the error, null on success, is
            // forwarded unchanged.
            unbindAsync();
            if (error == null) {
                Log.d(TAG, "removeSubscription successful");
            } else {
                Log.e(TAG, "removeSubscription failed: " + error);
            }
            callback.finished(error);
        }
    }

    private void unbindAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                unbind();
            }
        });
    }

    private void unbind() {
        Factory.instance.getSubscription().unbindObserver(observer);
    }
}
