/*
 * Contract for onboarding: add listeners, start with the settings and a token, stop, and send the
 * three account and invite requests. Results reach the listeners, not return values.
 */
package com.galvemex.distancesupport.manager.onboarding;

import java.util.Map;

/**
 * Creates accounts and accepts invites before the user has signed in (app token).
 */
public interface OnboardingManager {

    void addListener(OnboardingListener listener);

    void start(Map<String, Object> settings, String authenticationToken);

    void stop();

    void createUserProfile(String email, String firstName, String lastName, String password,
                           String countryCode, String languageTag);

    void createAndActivateUserProfile(String email, String firstName, String lastName, String password,
                                      String signedSubscriptionId);

    /**
     * OnboardingManagerDS leaves a null argument out of the request body instead of sending a null
     * value.
     */
    void acceptSubscription(String inviteCode, String signedSubscriptionId);
}
