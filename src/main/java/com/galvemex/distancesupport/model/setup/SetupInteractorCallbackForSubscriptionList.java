/*
 * Callback for a setup step that ends with a list of SubscriptionInfo objects, together with an
 * error value.
 */
package com.galvemex.distancesupport.model.setup;

import com.galvemex.distancesupport.common.dto.SubscriptionInfo;
import com.galvemex.distancesupport.common.error.MyPhonakError;

import java.util.List;

public interface SetupInteractorCallbackForSubscriptionList {

    void finished(List<SubscriptionInfo> subscriptionInfos, MyPhonakError error);
}
