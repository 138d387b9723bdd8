package com.galvemex.phonak.dsapp.views.remotesupport;

/**
 * Contract between the remote support home screen and its presenter.
 */
public interface RemoteSupportHomeContract {

    interface View {
        void showOffline();

        void showOnline();
    }
}
