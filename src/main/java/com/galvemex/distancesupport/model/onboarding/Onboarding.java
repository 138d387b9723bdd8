/*
 * Runs the onboarding manager through the authenticated start and stop cycle and forwards three
 * account requests to it. Each request first checks that the manager reports STARTED. If it does
 * not, the request answers at once through the matching did* callback with notStartedError and
 * null results, so callers get the same reply path either way. Every result, from the manager or
 * from that check, is posted to the main-thread handler and given to each bound observer in turn.
 */
package com.galvemex.distancesupport.model.onboarding;

import com.galvemex.distancesupport.common.dto.SubscriptionAccountInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.manager.onboarding.OnboardingListener;
import com.galvemex.distancesupport.manager.onboarding.OnboardingManager;
import com.galvemex.distancesupport.model.authentication.AuthenticatedManagerModel;
import com.galvemex.distancesupport.model.authentication.Authentication;
import com.galvemex.distancesupport.model.configuration.Configuration;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

import java.util.Map;

import static com.galvemex.remotesupport.common.dto.GeneralStatus.GeneralState.STARTED;

/**
 * Account creation and invite acceptance before sign-in, with the app token. Results go to every
 * observer on the main thread.
 */
public class Onboarding extends AuthenticatedManagerModel<OnboardingObserver> implements OnboardingListener {

    private final OnboardingManager onboardingManager;

    public Onboarding(OnboardingManager onboardingManager, Authentication authentication, Configuration configuration) {
        super(authentication, configuration, "Onboarding");
        this.onboardingManager = onboardingManager;
        // Registers as listener at construction, so manager results and state changes reach this
        // model from then on.
        onboardingManager.addListener(this);
    }

    public void createUserProfile(String email, String firstName, String lastName, String password,
                                  String countryCode, String languageTag) {
        // Not STARTED: nothing is sent to the manager and only the error comes back.
        if (managerState != STARTED) {
            didCreateUserProfile(notStartedError());
        } else {
            onboardingManager.createUserProfile(email, firstName, lastName, password, countryCode, languageTag);
        }
    }

    public void createAndActivateUserProfile(String email, String firstName, String lastName, String password,
                                             String signedSubscriptionId) {
        if (managerState != STARTED) {
            didCreateAndActivateUserProfile(null, notStartedError());
        } else {
            onboardingManager.createAndActivateUserProfile(email, firstName, lastName, password, signedSubscriptionId);
        }
    }

    /**
     * Accepts the invite given by its code or by its signed subscription id (the other is null).
     */
    public void acceptSubscription(String inviteCode, String signedSubscriptionId) {
        if (managerState != STARTED) {
            didAcceptSubscription(null, notStartedError());
        } else {
            // Both values go to the manager as given; neither is checked for null here.
            onboardingManager.acceptSubscription(inviteCode, signedSubscriptionId);
        }
    }

    @Override
    protected void startManager(Map<String, Object> settings, String authenticationToken) {
        // Called by starting() once authentication is STARTED, with cloned configuration
        // parameters and the current token.
        onboardingManager.start(settings, authenticationToken);
    }

    @Override
    protected void stopManager() {
        // Called by stopping() only for a manager that this cycle started.
        onboardingManager.stop();
    }

    @Override
    public boolean initialize(OnboardingObserver observer, GeneralStatus.GeneralState modelGeneralState) {
        return observer.initializeOnboardingState(modelGeneralState);
    }

    @Override
    public void notify(OnboardingObserver observer, GeneralStatus.GeneralState modelGeneralState, MyPhonakError error) {
        observer.didChangeOnboardingState(modelGeneralState, error);
    }

    @Override
    public void didChangeState(GeneralStatus onboardingStatus) {
        // Handed to the base class, which posts it to the main thread and updates the observer
        // model.
        managerStateChanged(onboardingStatus);
    }

    @Override
    public void didCreateUserProfile(final MyPhonakError error) {
        // Posted to the main looper, so observers run on the main thread, also for the immediate
        // notStartedError reply.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OnboardingObserver observer : model.getObservers()) {
                    observer.didCreateUserProfile(error);
                }
            }
        });
    }

    @Override
    public void didCreateAndActivateUserProfile(final String profileId, final MyPhonakError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // profileId is null when the request failed the STARTED check.
                for (OnboardingObserver observer : model.getObservers()) {
                    observer.didCreateAndActivateUserProfile(profileId, error);
                }
            }
        });
    }

    @Override
    public void didAcceptSubscription(final SubscriptionAccountInfo subscriptionAccountInfo, final MyPhonakError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // subscriptionAccountInfo is null when the request failed the STARTED check.
                for (OnboardingObserver observer : model.getObservers()) {
                    observer.didAcceptSubscription(subscriptionAccountInfo, error);
                }
            }
        });
    }
}
