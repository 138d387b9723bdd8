/*
 * Base activity for the remote control screens that tracks which kind of fragment is shown and
 * runs a callback when that kind changes. Both navigation and back-stack changes classify the top
 * fragment into AvailableFragments. Subclasses commit fragments and build the dialogs. Pausing and
 * resuming schedule and cancel a disconnect on the shared connection manager.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views

import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.galvemex.phonak.dsapp.commonui.dialog.Popup
import com.galvemex.phonak.dsapp.views.remotecontrol.RemoteControlConnectionManager
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.PopupErrorMessage
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.TouchSoundsMessage
import com.galvemex.phonak.dsapp.views.remotecontrol.views.adjustment.AdjustmentFragment

import kotlin.properties.Delegates

abstract class RemoteControlNavigator : AppCompatActivity(), IToolbarDelegate {

    /**
     * Coarse kinds of screen; any fragment type not listed here maps to OTHER.
     */
    enum class AvailableFragments {
        REMOTE_CONTROL,
        ADJUSTMENTS,
        CUSTOM_PROGRAM,
        OTHER
    }

    /**
     * The observer runs on every assignment, but the callback fires only when the kind differs, so
     * navigating to the same kind again stays silent.
     */
    var currentFragment: AvailableFragments by Delegates.observable(AvailableFragments.REMOTE_CONTROL) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            onCurrentFragmentChanged()
        }
    }

    fun navigateToFragment(fragment: Fragment, tag: String) {
        // An AdjustmentFragment is reset only when committed under the remote control tag; the
        // kind is set before commitFragment, so the callback runs first.
        if (fragment is AdjustmentFragment && tag == RemoteControlFragment.TAG) fragment.reset()
        currentFragment = getAvailableFragment(fragment)
        commitFragment(fragment, tag)
    }

    private fun getAvailableFragment(fragment: Fragment) = when (fragment) {
        is RemoteControlFragment -> AvailableFragments.REMOTE_CONTROL
        is AdjustmentFragment -> AvailableFragments.ADJUSTMENTS
        is CustomPresetEditFragment -> AvailableFragments.CUSTOM_PROGRAM
        else -> AvailableFragments.OTHER
    }

    protected abstract fun commitFragment(fragment : Fragment, tag: String)

    abstract fun setupErrorPopupDialog(errorMessage: PopupErrorMessage, listener: Popup.DialogPositiveClickListener): AlertDialog

    abstract fun setupTouchSoundInfoDialog(message: TouchSoundsMessage, listener: Popup.DialogPositiveClickListener): AlertDialog

    /**
     * Defaults to a no-op until a caller assigns a handler.
     */
    var onCurrentFragmentChanged: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.addOnBackStackChangedListener {
            // Back-stack pops bypass navigateToFragment, so the kind is recomputed from the
            // manager's last fragment, whose onResume is called directly.
            supportFragmentManager.fragments.last().also {
                currentFragment = getAvailableFragment(it)
                it.onResume()
            }
        }
    }

    override fun onPause() {
        // When no manager exists, the safe call skips scheduling.
        RemoteControlConnectionManager.rcConnectionManager?.scheduleDisconnect(180)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        RemoteControlConnectionManager.rcConnectionManager?.cancelScheduledDisconnect()
    }

    override fun onDestroy() {
        // Cancelled here only across a configuration change, since the recreated activity keeps the connection.
        if (isChangingConfigurations) RemoteControlConnectionManager.rcConnectionManager?.cancelScheduledDisconnect()
        super.onDestroy()
    }
}
