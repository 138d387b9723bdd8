/*
 * Listener for subscription events: state changes and the result of each list, add, delete, assign
 * and device-state request.
 */
package com.galvemex.distancesupport.manager.invite;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

import java.util.List;

public interface SubscriptionListener {

    void didChange(GeneralStatus.GeneralState state);

    /**
     * SubscriptionManagerDS reports STARTING, STARTED, STOPPING and STOPPED here, with an error
     * only when start fails.
     */
    void didChangeState(GeneralStatus subscriptionStatus);

    void didGetSubscriptionInfoList(List<SubscriptionInfo> subscriptions, MyPhonakError error);

    void didAddSubscription(SubscriptionInfo subscription, MyPhonakError error);

    /**
     * SubscriptionManagerDS passes a SubscriptionInfo built from the id alone, since delete
     * returns no body.
     */
    void didDeleteSubscription(SubscriptionInfo subscription, MyPhonakError error);

    /**
     * SubscriptionManagerDS passes the returned subscription, or one built from the id alone when
     * the body is null.
     */
    void didAssignSubscriptionToUser(SubscriptionInfo subscription, MyPhonakError error);

    void didUpdateDeviceStateForSubscription(SubscriptionInfo subscription, MyPhonakError error);
}
