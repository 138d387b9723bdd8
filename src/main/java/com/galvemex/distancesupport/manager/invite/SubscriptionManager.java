package com.galvemex.distancesupport.manager.invite;

import java.util.Map;

/**
 * Talks to the subscription (invite) backend with the token of the signed-in user. Results go to
 * the listeners.
 */
public interface SubscriptionManager {

    void addListener(SubscriptionListener listener);

    void start(Map<String, Object> settings, String authenticationToken);

    void stop();

    void quickListSubscriptionInfos();

    void listSubscriptionInfos();

    void addSubscriptionWithCode(String code, boolean starred);

    void addSubscriptionWithSignedSubscriptionId(String signedSubscriptionId, boolean starred);

    void updateDeviceStateForSubscription(String subscriptionId, boolean deviceIsNtty, boolean noDeviceRequired);

    void assignSubscriptionToUser(String subscriptionId, boolean overrideUserOfOtherSubscription);

    void deleteSubscription(String subscriptionId);
}
