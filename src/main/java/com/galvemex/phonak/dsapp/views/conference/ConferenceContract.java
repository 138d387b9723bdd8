package com.galvemex.phonak.dsapp.views.conference;

/**
 * Contract between the conference screen and its fragments.
 */
public interface ConferenceContract {

    interface Activity {

        interface WaitFragmentCallback {
            void onCancelButtonClicked();
        }
    }
}
