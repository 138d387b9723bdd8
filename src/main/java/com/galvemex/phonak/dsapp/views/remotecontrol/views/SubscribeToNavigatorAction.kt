/*
 * Clears the navigator's subtitle unless the adjustments screen is current, then always calls
 * updateErrorStatus(true) on the fragment.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views

class SubscribeToNavigatorAction(private val navigator: RemoteControlNavigator, private val fragment: RemoteControlFragment): () -> Unit {
    override fun invoke() {
        if (navigator.currentFragment != RemoteControlNavigator.AvailableFragments.ADJUSTMENTS) {
            navigator.setSubtitle(null)
        }
        fragment.updateErrorStatus(true)
    }
}
