/*
 * Creates a user profile through the onboarding service once that service is started, then reports
 * to the caller. The constructor binds an inner observer whose callback is this object. Profile
 * creation runs at once if the service reported STARTED during binding, or later when its state
 * changes to STARTED. The service's create result flows back into finished, which either finishes
 * directly or, when a signed subscription id was given, saves the credentials and hands the
 * caller's callback to a follow-up observer that assigns the subscription.
 */
package com.galvemex.distancesupport.model.setup;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galvemex.distancesupport.common.dto.SubscriptionAccountInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.onboarding.OnboardingObserver;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

import java.util.Locale;

public class CreateAccountHandler implements SetupInteractorCallback {

    private static final String TAG = CreateAccountHandler.class.getSimpleName();
    private SetupInteractorCallback callback;
    private OnboardingObserver observer;
    private Handler handler;
    /**
     * Set only by the observer's initializeOnboardingState when it sees STARTED.
     */
    private boolean alreadyStarted;
    private String email;
    private String firstName;
    private String lastName;
    private String countryCode;
    private String password;
    private String signedSubscriptionId;
    private Context context;

    CreateAccountHandler(String email, String firstName, String lastName, String countryCode, String password, String signedSubscriptionId, Context context, SetupInteractorCallback callback) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.countryCode = countryCode;
        this.password = password;
        this.signedSubscriptionId = signedSubscriptionId;
        this.context = context;
        this.callback = callback;
        handler = new Handler();
        observer = new OnboardingObserverImpl(this);
        Factory.instance.getOnboarding().bindObserver(observer);

        // This is only true if initializeOnboardingState ran with STARTED inside the bindObserver
        // call above; otherwise creation waits for didChangeOnboardingState.
        if (alreadyStarted) {
            createUserProfile();
        }
    }

    private void createUserProfile() {
        // A signed id selects create-and-activate; without it, the plain create call also sends
        // the country code and a language tag, for example "en-US" for an English, United States
        // default locale.
        if (signedSubscriptionId != null) {
            Log.d(TAG, "try to createAndActivateUserProfile");
            Factory.instance.getOnboarding().createAndActivateUserProfile(email, firstName,
                    lastName, password, signedSubscriptionId);
        } else {
            Log.d(TAG, "try to createUserProfile");
            String languageTag = Locale.getDefault().toLanguageTag();
            Factory.instance.getOnboarding().createUserProfile(email, firstName, lastName, password,
                    countryCode, languageTag);
        }
    }

    @Override
    public void finished(MyPhonakError error) {
        if (error == null) {
            if (signedSubscriptionId != null) {
                AuthenticationHelper.setCredentials(email, password);
                AuthenticationHelper.saveCredentials(context);

                // The caller's callback is passed on here, so on this path that observer informs
                // the caller, not this method.
                new SubscriptionObserverAssignSubscriptionToUser(signedSubscriptionId).bind(callback);

                Log.d(TAG, "createAndActivateUserProfile successful");
            } else {
                Log.d(TAG, "createUserProfile successful");
                callback.finished(null);
            }
        } else {
            Log.e(TAG, "createAndActivateUserProfile failed: " + error);
            Log.e(TAG, "createAccount failed");
            callback.finished(error);
        }
    }

    private class OnboardingObserverImpl implements OnboardingObserver {
        /**
         * Holds the enclosing handler, so every result below ends in the outer finished.
         */
        private SetupInteractorCallback callback;

        public OnboardingObserverImpl(SetupInteractorCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean initializeOnboardingState(GeneralStatus.GeneralState state) {
            if (state == GeneralStatus.GeneralState.STARTED) {
                alreadyStarted = true;
            }
            return true;
        }

        @Override
        public void didChangeOnboardingState(GeneralStatus.GeneralState state, MyPhonakError error) {
            if (state == GeneralStatus.GeneralState.STARTED && error == null) {
                createUserProfile();
            } else if (state == GeneralStatus.GeneralState.STOPPED || error != null) {
                // Reached on STOPPED or on any error, including one sent with STARTED; other
                // states without an error are ignored.
                unbindAsync();
                if (error == null) {
                    // Turns a clean STOPPED into an error named after the state, so the caller
                    // never sees success when the service stopped.
                    error = new MyPhonakError(state.toString());
                }
                callback.finished(error);
            }
        }

        @Override
        public void didCreateAndActivateUserProfile(String profileId, MyPhonakError error) {
            unbindAsync();
            callback.finished(error);
        }

        @Override
        public void didCreateUserProfile(MyPhonakError error) {
            unbindAsync();
            callback.finished(error);
        }

        @Override
        public void didAcceptSubscription(SubscriptionAccountInfo subscriptionAccountInfo, MyPhonakError error) {
            // not used
        }
    }

    /**
     * The removal is posted, so the observer is unbound on a later looper turn, after the current
     * notification has returned.
     */
    private void unbindAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                unbind();
            }
        });
    }

    private void unbind() {
        Factory.instance.getOnboarding().unbindObserver(observer);
    }
}
