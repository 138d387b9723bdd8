/*
 * Callback for a setup step that ends with lists of subscription ids and rendezvous ids, or an
 * error.
 */
package com.galvemex.distancesupport.model.setup;

import com.galvemex.distancesupport.common.error.MyPhonakError;

import java.util.List;

public interface SetupInteractorCallbackForSubscriptionIds {

    void finished(List<String> subscriptionIds, List<String> rendezvousIds, MyPhonakError error);
}
