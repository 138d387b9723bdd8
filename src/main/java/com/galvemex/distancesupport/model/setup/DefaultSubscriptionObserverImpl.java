/*
 * A SubscriptionObserver that does nothing: every notification ignores its arguments, and
 * initializeSubscriptionState returns true. A subclass such as SubscriptionObserverQuickList
 * overrides only the callbacks it waits for and inherits the empty rest.
 */
package com.galvemex.distancesupport.model.setup;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.invite.SubscriptionObserver;
import com.galvemex.remotesupport.common.dto.GeneralStatus;

import java.util.List;

/**
 * Subscription observer that ignores everything; subclasses override what they wait for.
 */
public class DefaultSubscriptionObserverImpl implements SubscriptionObserver {

    @Override
    public boolean initializeSubscriptionState(GeneralStatus.GeneralState state) {
        // This returns true whatever the state is; SubscriptionObserverQuickList also returns true
        // after recording a STARTED state.
        return true;
    }

    @Override
    public void didChangeSubscriptionState(GeneralStatus.GeneralState state, MyPhonakError error) {
    }

    @Override
    public void didGetSubscriptionInfoList(List<SubscriptionInfo> subscriptions, MyPhonakError error) {
    }

    @Override
    public void didAddSubscription(SubscriptionInfo subscription, MyPhonakError error) {
    }

    @Override
    public void didDeleteSubscription(SubscriptionInfo subscription, MyPhonakError error) {
    }

    @Override
    public void didAssignSubscriptionToUser(SubscriptionInfo subscription, MyPhonakError error) {
    }

    @Override
    public void didUpdateDeviceStateForSubscription(SubscriptionInfo subscription, MyPhonakError error) {
    }
}
