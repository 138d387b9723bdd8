/*
 * Checks whether at least one device is paired. Only then does it record that the backend pairing
 * update is done and tell the view to finish; otherwise the call does nothing.
 */
package com.galvemex.phonak.dsapp.views.discoverpair;

import com.galvemex.distancesupport.common.preferences.PairingPreferences;
import com.galvemex.remotesupport.model.factory.Factory;

public class DiscoverThenPairingPresenter implements DiscoverThenPairContract.Presenter {

    private static final String TAG = DiscoverThenPairingPresenter.class.getSimpleName();

    private DiscoverThenPairContract.View view;

    public DiscoverThenPairingPresenter(DiscoverThenPairContract.View view) {
        this.view = view;
    }

    @Override
    public void updateSubscriptionToPaired() {

        boolean isPaired = Factory.getPairing().devicesSize() > 0;
        if (isPaired) {
            PairingPreferences.setPairingUpdateOnBackendDone(view.getContext());
            view.finished();
        }
    }
}
