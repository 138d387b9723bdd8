package com.galvemex.distancesupport.manager.profile;

/**
 * The user-profile backend. The app calls nothing on it yet.
 */
public interface UserProfileManager {
}
