package com.galvemex.distancesupport.manager.ds.profile;

import android.content.Context;

import com.galvemex.distancesupport.manager.profile.UserProfileManager;

/**
 * The user-profile backend. The app makes no profile call yet, so there is nothing to send.
 */
public class UserProfileManagerDS implements UserProfileManager {

    public UserProfileManagerDS(Context context) {
    }
}
