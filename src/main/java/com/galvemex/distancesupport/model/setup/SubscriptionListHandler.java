/*
 * Fetches the full list of SubscriptionInfo objects and passes it, with any error, to a
 * SetupInteractorCallbackForSubscriptionList. The constructor binds an observer and requests the
 * list at once if binding reported STARTED; otherwise it waits for a STARTED state change. A
 * STOPPED state or an error reports an empty list with the error. A list reply forwards the
 * service's list unchanged. The observer is removed through a posted Handler task, not inline.
 */
package com.galvemex.distancesupport.model.setup;

import android.os.Handler;
import android.util.Log;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.invite.SubscriptionObserver;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionListHandler {

    private static final String TAG = SubscriptionListHandler.class.getSimpleName();
    private SetupInteractorCallbackForSubscriptionList callback;
    private SubscriptionObserver observer;
    private Handler handler;
    private boolean alreadyStarted;

    SubscriptionListHandler(SetupInteractorCallbackForSubscriptionList callback) {
        this.callback = callback;
        observer = new SubscriptionObserverImpl();
        this.handler = new Handler();
        Factory.instance.getSubscription().bindObserver(observer);
        // True only when initializeSubscriptionState saw STARTED while bindObserver ran; otherwise
        // the request is sent from didChangeSubscriptionState.
        if (alreadyStarted) {
            Factory.instance.getSubscription().listSubscriptionInfos();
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
                Factory.instance.getSubscription().listSubscriptionInfos();
            } else if (state == GeneralStatus.GeneralState.STOPPED || error != null) {
                unbindAsync();
                if (error == null) {
                    // STOPPED with no error becomes an error named after the state.
                    error = new MyPhonakError(state.toString());
                }
                Log.e(TAG, "fetchSubscriptionInfos failed: " + error);
                // A failed state yields an empty list, never null.
                callback.finished(new ArrayList<SubscriptionInfo>(), error);
            }
        }

        @Override
        public void didGetSubscriptionInfoList(List<SubscriptionInfo> listSubscriptionInfoResponse, MyPhonakError error) {
            // The unbind is deferred, so it happens after this callback and the finished call
            // below.
            unbindAsync();
            if (error == null) {
                Log.d(TAG, "fetchSubscriptionInfos successful");
            } else {
                Log.e(TAG, "fetchSubscriptionInfos failed: " + error);
            }
            // On a list error, whatever list the service passed is forwarded together with the
            // error.
            callback.finished(listSubscriptionInfoResponse, error);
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
