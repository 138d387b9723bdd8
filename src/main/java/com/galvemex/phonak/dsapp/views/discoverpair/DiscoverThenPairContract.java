/*
 * The presenter offers one action for the view to trigger. The view gives the presenter its
 * context and two ways to end the flow: a plain finish and a finish for a known reason.
 */
package com.galvemex.phonak.dsapp.views.discoverpair;

import android.content.Context;

/**
 * Contract between {@link DiscoveryThenPairingActivity} and {@link DiscoverThenPairingPresenter}.
 */
public interface DiscoverThenPairContract {

    interface Presenter {
        void updateSubscriptionToPaired();
    }

    interface View {
        Context getContext();

        void finished();

        void finishDueToKnownReason();
    }
}
