/*
 * Pushes the device's pairing status to the backend for each of the user's subscriptions. The
 * constructor starts a SubscriptionIdsHandler. When ids come back, it runs
 * SubscriptionObserverUpdateDeviceState over all of them with doUpdate false, then relays the
 * result to the caller's callback. The pairing-update-on-backend flag is marked done after a
 * successful update. It is also marked done when no ids exist and no error occurred, even though
 * an error is still reported in that case.
 */
package com.galvemex.distancesupport.model.setup;

import android.content.Context;
import android.util.Log;

import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.common.preferences.PairingPreferences;
import com.galvemex.distancesupport.model.invite.SubscriptionObserver;

import java.util.List;

public class TransferPairingHandler extends DefaultSubscriptionObserverImpl implements SubscriptionObserver {

    private static final String TAG = TransferPairingHandler.class.getSimpleName();
    /**
     * Only recorded and logged here. The update observer keeps its own count of replies.
     */
    private int numberOfSubscribtions;

    public TransferPairingHandler(final Context context, final SetupInteractorCallback callback) {
        new SubscriptionIdsHandler(context, new SetupInteractorCallbackForSubscriptionIds() {
            @Override
            public void finished(List<String> subscriptionIds, List<String> rendezvousIds, MyPhonakError error) {
                // A null or empty id list counts as failure even when no error came back.
                if (error != null || subscriptionIds == null || subscriptionIds.size() <= 0) {
                    if (error == null) {
                        // No subscriptions and no error means there is nothing to update, so the
                        // flag is set before a "No subscriptionIds found" error is built.
                        PairingPreferences.setPairingUpdateOnBackendDone(context);
                        error = new MyPhonakError("No subscriptionIds found");
                    }
                    Log.e(TAG, "fetchSubscriptionIds failed: " + error);
                    callback.finished(error);
                    return;
                }
                numberOfSubscribtions = subscriptionIds.size();
                Log.d(TAG, "fetchSubscriptionIds successfull, found subscriptions: " + numberOfSubscribtions);
                // The rendezvous ids from the first step are not used on this path.
                new SubscriptionObserverUpdateDeviceState(subscriptionIds.toArray(new String[0]), false).bind(new SetupInteractorCallback() {
                    @Override
                    public void finished(MyPhonakError error) {
                        if (error == null) {
                            // Set pairing update on backend flag to done if finished successfully
                            PairingPreferences.setPairingUpdateOnBackendDone(context);
                            Log.d(TAG, "transferPairingStatus successful");
                        } else {
                            Log.e(TAG, "transferPairingStatus failed: " + error);
                        }
                        // Runs on success and failure alike, so the caller always gets one result
                        // from this stage.
                        callback.finished(error);
                    }
                });

            }
        });
    }
}
