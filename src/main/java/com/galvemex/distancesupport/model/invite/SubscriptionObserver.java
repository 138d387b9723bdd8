/*
 * Observer of subscription state and of subscription requests. It gets an initial state, then
 * state changes, then one callback per kind of request. Each callback carries the affected
 * SubscriptionInfo, or for a list read all of them, and an error.
 */
package com.galvemex.distancesupport.model.invite;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

import java.util.List;

public interface SubscriptionObserver {

    boolean initializeSubscriptionState(GeneralStatus.GeneralState state);

    void didChangeSubscriptionState(GeneralStatus.GeneralState state, MyPhonakError error);

    void didGetSubscriptionInfoList(List<SubscriptionInfo> subscriptions, MyPhonakError error);

    void didAddSubscription(SubscriptionInfo subscription, MyPhonakError error);

    void didDeleteSubscription(SubscriptionInfo subscription, MyPhonakError error);

    void didAssignSubscriptionToUser(SubscriptionInfo subscription, MyPhonakError error);

    void didUpdateDeviceStateForSubscription(SubscriptionInfo subscription, MyPhonakError error);
}
