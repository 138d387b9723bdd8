package com.galvemex.phonak.dsapp.views.pairing;

import com.galvemex.phonak.dsapp.views.discovery.Device;

/**
 * What {@link PairingFragment} asks of its host activity.
 */
public interface PairingContract {

    interface Activity {
        Device getSelectedDevice();

        void onComplete();

        void onRepeat();
    }
}
