/*
 * Runs one accept-subscription request by giving the invite code or signed subscription id to an
 * observer that is bound with this object as its callback. The observer's result arrives in
 * finished, which logs it and forwards the error, null on success, to the caller's callback.
 */
package com.galvemex.distancesupport.model.setup;

import android.os.Handler;
import android.util.Log;

import com.galvemex.distancesupport.common.error.MyPhonakError;

public class AcceptSubscriptionHandler implements SetupInteractorCallback {
    private static final String TAG = AcceptSubscriptionHandler.class.getSimpleName();
    private SetupInteractorCallback callback;
    private Observer observer;
    private Handler handler;

    public interface Observer {
        void bind(SetupInteractorCallback callback);
    }

    public AcceptSubscriptionHandler(String inviteCode, String signedSubscriptionId, SetupInteractorCallback callback) {
        this.callback = callback;
        handler = new Handler();
        observer = new OnboardingObserverImpl(inviteCode, signedSubscriptionId);
        observer.bind(this);
    }

    @Override
    public void finished(final MyPhonakError error) {
        // Reposting makes the forwarding run on the looper of the thread that built this handler,
        // whatever thread the observer reports from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    Log.d(TAG, "acceptSubscription successful");
                } else {
                    Log.e(TAG, "acceptSubscription failed: " + error);
                }
                callback.finished(error);
            }
        });
    }
}
