/*
 * Collects the user's subscription ids and rendezvous ids and hands both, with any error, to one
 * SetupInteractorCallbackForSubscriptionIds.finished call. When logged in, the constructor binds
 * an inner observer to the subscription service. Once the service is STARTED, the observer
 * requests the subscription list and keeps the ids from it. It then reads rendezvous ids and
 * reports all three values. When not logged in, only rendezvous ids are read, and the outer class
 * reports them with an empty id list. Unbinding is posted to a Handler, so it runs after the
 * current observer callback returns rather than inside it.
 */
package com.galvemex.distancesupport.model.setup;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.invite.SubscriptionObserver;
import com.galvemex.distancesupport.model.rendezvous.ReadRenezvousIdCallback;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionIdsHandler implements ReadRenezvousIdCallback {

    private static final String TAG = SubscriptionIdsHandler.class.getSimpleName();
    private SetupInteractorCallbackForSubscriptionIds callback;
    private SubscriptionObserver observer;
    private Handler handler;
    private boolean alreadyStarted;

    SubscriptionIdsHandler(Context context, SetupInteractorCallbackForSubscriptionIds callback) {
        this.callback = callback;
        observer = new SubscriptionObserverImpl();
        // Handler() binds to the Looper of the constructing thread, so deferred unbinds run on
        // that thread.
        this.handler = new Handler();
        if (SetupProgress.isLoggedIn(context)) {
            Factory.instance.getSubscription().bindObserver(observer);
            // alreadyStarted is set only by initializeSubscriptionState during bindObserver; if it
            // stays false, the list request waits for didChangeSubscriptionState to report
            // STARTED.
            if (alreadyStarted) {
                Factory.instance.getSubscription().listSubscriptionInfos();
            }
        } else {
            Factory.instance.getRendezvous().readRendezvousId(this);
        }
    }

    @Override
    public void readRendezvousIdCompleted(List<String> data) {
        callback.finished(new ArrayList<String>(), data, null);
    }

    /**
     * Also a ReadRenezvousIdCallback, so the logged-in rendezvous read finishes here with the
     * stored ids and error instead of the outer empty-list version.
     */
    private class SubscriptionObserverImpl extends DefaultSubscriptionObserverImpl implements ReadRenezvousIdCallback {

        /**
         * Stays null when listing failed or the service stopped, so the callback then gets null
         * rather than an empty list.
         */
        List<String> subscriptionIds = null;
        MyPhonakError myPhonakError = null;

        @Override
        public boolean initializeSubscriptionState(GeneralStatus.GeneralState state) {
            if (state == GeneralStatus.GeneralState.STARTED) {
                alreadyStarted = true;
            }
            return true;
        }

        @Override
        public void didChangeSubscriptionState(GeneralStatus.GeneralState state, MyPhonakError error) {
            // STARTED without error triggers listing; STOPPED or any error ends the attempt, yet
            // rendezvous ids are still read and reported.
            if (state == GeneralStatus.GeneralState.STARTED && error == null) {
                Factory.instance.getSubscription().quickListSubscriptionInfos();
            } else if (state == GeneralStatus.GeneralState.STOPPED || error != null) {
                unbindAsync();
                if (error == null) {
                    // A STOPPED state with no error is turned into an error named after the state,
                    // so the callback always sees a non-null error on this branch.
                    error = new MyPhonakError(state.toString());
                }
                Log.e(TAG, "fetchSubscriptionIds failed: " + error);

                this.myPhonakError = error;
                Factory.instance.getRendezvous().readRendezvousId(this);
            }
        }

        @Override
        public void didGetSubscriptionInfoList(List<SubscriptionInfo> listSubscriptionInfoResponse, MyPhonakError error) {
            // The unbind is only queued; the ids below are still extracted within this callback.
            unbindAsync();
            if (error == null) {
                subscriptionIds = new ArrayList<>();
                // Keeps only each entry's subscription id, in list order.
                for (SubscriptionInfo info : listSubscriptionInfoResponse) {
                    subscriptionIds.add(info.getSubscriptionId());
                }
            }
            if (error == null) {
                Log.d(TAG, "fetchSubscriptionIds successful");
            } else {
                Log.e(TAG, "fetchSubscriptionIds failed: " + error);
            }
            this.myPhonakError = error;
            Factory.instance.getRendezvous().readRendezvousId(this);
        }

        @Override
        public void readRendezvousIdCompleted(List<String> data) {
            callback.finished(subscriptionIds, data, myPhonakError);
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
