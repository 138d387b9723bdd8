/*
 * Runs one add-subscription request by giving the invite code or signed subscription id to an
 * observer that reports back into finished. That result is logged, and its error, null meaning
 * success, is passed on to the caller's callback.
 */
package com.galvemex.distancesupport.model.setup;

import android.os.Handler;
import android.util.Log;

import com.galvemex.distancesupport.common.error.MyPhonakError;

public class AddSubscriptionHandler implements SetupInteractorCallback {
    private static final String TAG = AddSubscriptionHandler.class.getSimpleName();
    private SetupInteractorCallback callback;
    private Observer observer;
    private Handler handler;

    public interface Observer {
        void bind(SetupInteractorCallback callback);
    }

    public AddSubscriptionHandler(String inviteCode, String signedSubscriptionId, SetupInteractorCallback callback) {
        this.callback = callback;
        // A Handler built without a looper uses the current thread's looper, so the constructor
        // must run on a thread that has one.
        handler = new Handler();
        observer = new AddSubscriptionObserverImpl(inviteCode, signedSubscriptionId);
        observer.bind(this);
    }

    @Override
    public void finished(final MyPhonakError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    Log.d(TAG, "addSubscription successful");
                } else {
                    Log.e(TAG, "addSubscription failed: " + error);
                }
                callback.finished(error);
            }
        });
    }
}
