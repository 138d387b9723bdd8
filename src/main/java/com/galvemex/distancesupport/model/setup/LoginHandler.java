/*
 * Logs in through the B2C authentication service and, when asked, checks the user's subscriptions
 * before reporting to the caller. Both the authentication observer and any subscription observer
 * call back into finished. finished runs on the looper and uses authenticationDone to tell the
 * first successful result from the later one. The last result unbinds authentication, saves the
 * credentials on success or clears them on error, and forwards the error.
 */
package com.galvemex.distancesupport.model.setup;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galvemex.distancesupport.common.dto.SubscriptionAccountInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.factory.Factory;

public class LoginHandler implements SetupInteractorCallback {

    private static final String TAG = LoginHandler.class.getSimpleName();
    private SetupInteractorCallback callback;
    private Handler handler;
    /**
     * False until the first error-free result; after that, every result is treated as the final
     * one.
     */
    private boolean authenticationDone;
    private boolean checkSubscriptionExists;
    private Context context;
    private LoginAuthenticationObserver authenticationObserver;
    private Observer subscriptionObserver;

    public interface Observer {
        void bind(SetupInteractorCallback callback);
    }

    public LoginHandler(Context context, boolean checkSubscriptionExists, SetupInteractorCallback callback) {
        this.context = context;
        this.checkSubscriptionExists = checkSubscriptionExists;
        this.callback = callback;
        authenticationDone = false;
        handler = new Handler();
        authenticationObserver = new LoginAuthenticationObserver(this);
        Factory.instance.getB2cAuthentication().bindObserver(authenticationObserver);
    }

    @Override
    public void finished(final MyPhonakError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Example with the subscription check on: the first null result starts a
                // subscription observer, and the second null result takes the else branch and
                // saves the credentials. An error at either stage clears them instead.
                if (error == null && !authenticationDone) {
                    Log.d(TAG, "authenticationDone");
                    authenticationDone = true;

                    AuthenticationHelper.clearPrivacyPolicyVersionToAccept();

                    if (checkSubscriptionExists) {
                        SubscriptionAccountInfo subscriptionAccountInfo = SetupProgress.getSubscriptionAccountInfo();
                        // A subscription account recorded in SetupProgress is checked by its id
                        // alone; otherwise the whole subscription list is fetched.
                        if (subscriptionAccountInfo != null) {
                            Log.d(TAG, "found new subscription");
                            subscriptionObserver = new SubscriptionObserverUpdateDeviceState(new String[]{subscriptionAccountInfo.getSubscriptionId()}, true);
                        } else {
                            Log.d(TAG, "get list of subscriptions");
                            subscriptionObserver = new SubscriptionObserverQuickList();
                        }

                        // Passing this handler routes the subscription check's result back into
                        // finished for the final step.
                        subscriptionObserver.bind(LoginHandler.this);
                    } else {
                        AuthenticationHelper.saveCredentials(context);
                        Factory.instance.getB2cAuthentication().unbindObserver(authenticationObserver);
                        Log.d(TAG, "login successful, no subscription check done");
                        callback.finished(error);
                    }
                } else {
                    Factory.instance.getB2cAuthentication().unbindObserver(authenticationObserver);
                    if (error == null) {
                        AuthenticationHelper.saveCredentials(context);
                        Log.d(TAG, "login successful");
                    } else {
                        AuthenticationHelper.clearCredentials(context);
                        Log.e(TAG, "login failed: " + error);
                    }
                    callback.finished(error);
                }
            }
        });
    }
}
