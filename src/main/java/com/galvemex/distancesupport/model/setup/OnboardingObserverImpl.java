/*
 * Binds to the onboarding model, asks it to accept the invite once onboarding is STARTED, and
 * reports the outcome through SetupInteractorCallback.finished. A successful acceptance stores the
 * SubscriptionAccountInfo in SetupProgress, where isInviteAccepted reads it. The started flag
 * shows bind whether initializeOnboardingState reported STARTED during bindObserver. If it did,
 * acceptance is requested at once; if not, didChangeOnboardingState requests it later. Every path
 * that finishes first queues its own unbind on the handler.
 */
package com.galvemex.distancesupport.model.setup;

import android.os.Handler;

import com.galvemex.distancesupport.common.dto.SubscriptionAccountInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.onboarding.OnboardingObserver;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

/**
 * Accepts an invite before sign-in, given by invite code or by signed subscription id (the other
 * is null), and keeps the accepted subscription for the sign-in that follows.
 */
class OnboardingObserverImpl implements OnboardingObserver, AcceptSubscriptionHandler.Observer {

    private final String inviteCode;
    private final String signedSubscriptionId;
    private final Handler handler;
    private SetupInteractorCallback callback;
    private boolean started;

    OnboardingObserverImpl(String inviteCode, String signedSubscriptionId) {
        this.inviteCode = inviteCode;
        this.signedSubscriptionId = signedSubscriptionId;
        // new Handler() uses the calling thread's Looper, so the object must be built on a thread
        // that has one; the unbind later runs on that thread.
        this.handler = new Handler();
    }

    @Override
    public void bind(SetupInteractorCallback callback) {
        this.callback = callback;
        // This is reset before binding because initializeOnboardingState, if called during
        // bindObserver, sets it to true.
        started = false;
        Factory.instance.getOnboarding().bindObserver(this);
        if (started) {
            Factory.instance.getOnboarding().acceptSubscription(inviteCode, signedSubscriptionId);
        }
    }

    @Override
    public boolean initializeOnboardingState(GeneralStatus.GeneralState state) {
        if (state == GeneralStatus.GeneralState.STARTED) {
            started = true;
        }
        return true;
    }

    @Override
    public void didChangeOnboardingState(GeneralStatus.GeneralState state, MyPhonakError error) {
        if (state == GeneralStatus.GeneralState.STARTED && error == null) {
            Factory.instance.getOnboarding().acceptSubscription(inviteCode, signedSubscriptionId);
        } else if (state == GeneralStatus.GeneralState.STOPPED || error != null) {
            unbindObserver();
            // callback is set by bind, so this path relies on bind having run before any state
            // change arrives.
            callback.finished(error != null ? error : new MyPhonakError(state.toString()));
        }
    }

    @Override
    public void didAcceptSubscription(SubscriptionAccountInfo subscriptionAccountInfo, MyPhonakError error) {
        unbindObserver();
        if (error == null) {
            // The accepted subscription is stored only on success. finished always receives the
            // error, which is null on success.
            SetupProgress.setSubscriptionAccountInfo(subscriptionAccountInfo);
        }
        callback.finished(error);
    }

    @Override
    public void didCreateAndActivateUserProfile(String profileId, MyPhonakError error) {
    }

    @Override
    public void didCreateUserProfile(MyPhonakError error) {
    }

    /**
     * The unbind is posted, so it runs on the handler's thread after the current callback has
     * returned, not inside it.
     */
    private void unbindObserver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Factory.instance.getOnboarding().unbindObserver(OnboardingObserverImpl.this);
            }
        });
    }
}
