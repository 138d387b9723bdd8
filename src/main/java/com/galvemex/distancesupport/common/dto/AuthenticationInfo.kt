package com.galvemex.distancesupport.common.dto

import com.galvemex.distancesupport.common.error.MyPhonakError

/**
 * What an authentication manager reports: its state, the token while STARTED, or an error.
 */
data class AuthenticationInfo(
    val managerAuthenticationState: AuthenticationState,
    val token: String?,
    val error: MyPhonakError?,
) {
    enum class AuthenticationState {
        STOPPED,
        STARTING,
        STARTED,
        STOPPING,
    }
}
