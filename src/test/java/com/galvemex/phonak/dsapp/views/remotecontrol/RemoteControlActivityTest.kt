/*
 * Runs the remote-control home screen against a pair of simulated hearing aids and checks what
 * reaches the objects the aids store. Every test starts from launchConnected. It pairs both aids,
 * sets up the static connection manager and the remote-control model, launches the activity and
 * waits until the centre slider is enabled and more than one preset is loaded. Tests then act
 * through views or the view model, and use awaitOnTheAids to wait until the aids or the screen
 * show the result. They read volume levels from the JSON array the aids store and the active
 * preset as a four-byte integer. Back handling, the first-run safety notice and the error popup
 * are checked as well.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvemex.distancesupport.DistanceSupportFixture
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.slider.base.VolumeSlider
import com.galvemex.phonak.dsapp.commonui.coachmarks.CoachMarkPopup
import com.galvemex.phonak.dsapp.views.remotecontrol.common.preferences.isWarningRiskOfNoiseDecreasingAccepted
import com.galvemex.phonak.dsapp.views.remotecontrol.common.preferences.setCoachmarkShown
import com.galvemex.phonak.dsapp.views.remotecontrol.common.preferences.setWarningRiskOfNoiseDecreasingAccepted
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.AdjustmentViewModel
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.dto.PresetType
import com.galvemex.phonak.dsapp.views.remotecontrol.views.RemoteControlFragment
import com.galvemex.phonak.dsapp.views.remotecontrol.views.RemoteControlNavigator
import com.galvemex.remotesupport.RemoteSupportTestSupport
import com.galvemex.remotesupport.RemoteSupportTestSupport.awaitOnTheAids
import com.galvemex.simdevice.SimHearingAids
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import com.galvemex.remotecontrol.BinauralError
import com.galvemex.remotecontrol.RemoteControlError
import com.galvemex.remotecontrol.RemoteControlErrorCode
import com.galvemex.remotecontrol.implementation.features.RemoteControlImpl
import java.nio.ByteBuffer

/** The Home (remote-control) screen on the simulated pair, with the model built as ModelManager builds it. */
@RunWith(RobolectricTestRunner::class)
class RemoteControlActivityTest {
    /**
     * JUnit creates a new instance for each test, so each test has its own fixture, which tearDown
     * closes.
     */
    private val fixture = DistanceSupportFixture()
    private lateinit var controller: ActivityController<RemoteControlActivity>
    /**
     * This is read through the controller on each access, so it is valid only after
     * launchConnected has set the controller.
     */
    private val activity get() = controller.get()

    @After
    fun tearDown() = fixture.close()

    private fun <V : View> find(id: Int): V = activity.findViewById(id)

    /**
     * The fragment is looked up on every access, so this follows whatever fragment is in the
     * container; the cast fails if that fragment is not a RemoteControlFragment.
     */
    private val vm get() = (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as RemoteControlFragment).vm

    /**
     * Joins the two template labels of a choice view, giving for example "Template A / Template B"
     * for a factory program.
     */
    private fun templateNames(choice: View) = choice.findViewById<TextView>(R.id.left_text).text.toString() +
        " / " + choice.findViewById<TextView>(R.id.right_text).text.toString()

    /**
     * Parses the aid's levels object as a JSON array. optDouble gives NaN for a missing index,
     * which fails every equality check, and the !! fails if the aid has no levels object.
     */
    private fun levelOn(aid: SimHearingAids.Aid, index: Int) = JSONArray(String(aid.objects[SimHearingAids.OBJ_RC_LEVELS]!!)).optDouble(index)

    /** Launches Home once both aids are paired and the models are built; waits until both sides are ready. */
    private fun launchConnected(firstRun: Boolean = false) {
        val support = RemoteSupportTestSupport.start()
        RemoteSupportTestSupport.pairBoth()
        // The static manager is cleared before initialize, so each test starts from no manager
        // rather than one left by an earlier test.
        RemoteControlConnectionManager.rcConnectionManager = null
        RemoteControlConnectionManager.initialize(support.mobileCoreManager)
        RemoteControlInitializer(support.mobileCoreManager.infoDbGlue, support.mobileCoreManager.mobileCore, fixture.context).initialize()
        // Unless a first run is wanted, the safety notice is marked accepted and the coach marks
        // as shown, so neither appears over Home. The first-run test relies on both being left
        // unset.
        if (!firstRun) {
            setWarningRiskOfNoiseDecreasingAccepted(fixture.context, true)
            setCoachmarkShown(fixture.context)
        }
        controller = Robolectric.buildActivity(RemoteControlActivity::class.java).setup()
        // More than one preset means the model has loaded, not just the screen; tests that click a
        // preset or open the list depend on that.
        awaitOnTheAids { find<View>(R.id.vsc_center_slider).isEnabled && vm.presets.size > 1 }
    }

    @Test
    fun bothSidesConnectAndTheStatusAndBatteriesShowIt() {
        launchConnected()
        val connected = activity.getString(R.string.rc_connectionstate_connected)
        awaitOnTheAids {
            find<TextView>(R.id.tv_connection_status_description_left).text.toString() == connected &&
                find<TextView>(R.id.tv_connection_status_description_right).text.toString() == connected
        }
        // and each side's battery, as the aids report it
        SimHearingAids.right().objects[SimHearingAids.OBJ_BATTERY] = byteArrayOf(70)
        awaitOnTheAids {
            find<TextView>(R.id.tv_battery_state_left).text.toString() == "80%" &&
                find<TextView>(R.id.tv_battery_state_right).text.toString() == "70%"
        }
    }

    @Test
    fun theProgramChosenInTheDropDownIsActiveOnTheAids() {
        launchConnected()
        find<View>(R.id.ddv_programs).performClick()
        val list = shadowOf(activity.application).latestPopupWindow.contentView as RecyclerView
        // A RecyclerView creates view holders only for rows it has measured and laid out; the 600
        // by 2000 box gives the rows room, so findViewHolderForAdapterPosition does not return
        // null.
        list.measure(0, 0)
        list.layout(0, 0, 600, 2000)
        val chosen = vm.presets.first { it.type == PresetType.FACTORY }
        // The row is found by the preset's index, so this relies on the adapter listing presets in
        // vm.presets order.
        list.findViewHolderForAdapterPosition(chosen.index)!!.itemView.performClick()
        awaitOnTheAids { vm.activePresetIndex == chosen.index }
        for (aid in listOf(SimHearingAids.left(), SimHearingAids.right()))
            // The aids store the active preset id as a four-byte int, which ByteBuffer reads
            // big-endian.
            assertEquals(chosen.id, ByteBuffer.wrap(aid.objects[SimHearingAids.OBJ_RC_ACTIVE_PRESET]).int)
        // Home offers a factory program's two templates by name.
        assertEquals("Template A / Template B", templateNames(find(R.id.msv)))
    }

    @Test
    fun theCombinedSliderMovesBothAidsAndTheSplitOneSideOnly() {
        launchConnected()
        find<VolumeSlider>(R.id.vsc_center_slider).setCurrentValue(3f, true)
        // Index 7 of the levels array is where both the combined and the split sliders land;
        // setting 3 on the centre slider must reach both aids.
        awaitOnTheAids { levelOn(SimHearingAids.left(), 7) == 3.0 && levelOn(SimHearingAids.right(), 7) == 3.0 }

        find<View>(R.id.btn_split).performClick()
        find<VolumeSlider>(R.id.vsc_left_slider).setCurrentValue(5f, true)
        awaitOnTheAids { levelOn(SimHearingAids.left(), 7) == 5.0 }
        // With split on, moving the left slider to 5 leaves the right at 3, compared exactly.
        assertEquals(3.0, levelOn(SimHearingAids.right(), 7), 0.0)
    }

    @Test
    fun muteMutesBothAids() {
        launchConnected()
        find<View>(R.id.btn_mute).performClick()
        // Mute shows at index 8, where 1.0 marks a muted aid.
        awaitOnTheAids { levelOn(SimHearingAids.left(), 8) == 1.0 && levelOn(SimHearingAids.right(), 8) == 1.0 }
    }

    @Test
    fun theBassMovedInTheAdjustmentsIsSavedAsANamedProgramThatTheListShows() {
        launchConnected()
        find<View>(R.id.imv_settings).performClick()
        awaitOnTheAids { activity.findViewById<View>(R.id.v_frequencies)?.visibility == View.VISIBLE }
        assertEquals("Template A / Template B", templateNames(find(R.id.msv_adjustment)))
        (find<ViewGroup>(R.id.btv).getChildAt(0) as VolumeSlider).setCurrentValue(4f, true)
        // The first slider in btv is the bass. Its value 4 lands at index 1 on the left aid, and
        // the save button is enabled once the change is there.
        awaitOnTheAids { levelOn(SimHearingAids.left(), 1) == 4.0 && find<View>(R.id.btn_save).isEnabled }

        // The first save click only opens the name field; the second click, after typing, saves
        // the program under that name.
        find<View>(R.id.btn_save).performClick()
        awaitOnTheAids { activity.findViewById<View>(R.id.et_program_name) != null }
        find<EditText>(R.id.et_program_name).setText("Mine")
        find<View>(R.id.btn_save).performClick()
        awaitOnTheAids { vm.presets.any { it.displayName == "Mine" } }
        find<View>(R.id.ddv_programs).performClick()
        val list = shadowOf(activity.application).latestPopupWindow.contentView as RecyclerView
        list.measure(0, 0)
        list.layout(0, 0, 600, 2000)
        // Only the rows the list has laid out are searched, so the 2000-pixel height has to leave
        // room for the new row.
        assertTrue((0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() == "Mine" })
        // closed again, so no open list stays anchored to this screen after the test
        find<View>(R.id.ddv_programs).performClick()
    }

    @Test
    fun anErrorFromTheCoreShowsThePopup() {
        launchConnected()
        (RemoteControlInitializer.remoteControlInstance as RemoteControlImpl).deviceErrorChanged(
            BinauralError(RemoteControlError(RemoteControlErrorCode.INTERNAL_ERROR, "core"), null, null))
        // An internal error passed to the model's deviceErrorChanged, with no side-specific
        // errors, must show a dialog whose title is the internal-error title. The cast requires
        // the model instance to be a RemoteControlImpl.
        awaitOnTheAids { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.rc_popuperror_internal_error_title),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_title).text.toString())
    }

    @Test
    fun onTheFirstRunTheAcceptedSafetyNoticeIsKeptAndTheCoachMarksFollow() {
        launchConnected(firstRun = true)
        // Because firstRun left the notice unaccepted, the latest dialog right after launch is the
        // safety notice.
        val notice = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.rc_safety_dialog_title),
            notice.findViewById<TextView>(R.id.check_box_popup_title).text.toString())
        notice.findViewById<CheckBox>(R.id.check_box_popup_check_box).isChecked = true
        notice.findViewById<View>(R.id.check_box_popup_button).performClick()
        // Idling runs the work the button posted, so the preference is saved and the coach marks
        // are added before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(isWarningRiskOfNoiseDecreasingAccepted(fixture.context))
        val home = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        // single() fails on zero or on several child fragments, so exactly one coach-mark popup
        // must follow the notice.
        assertTrue(home.childFragmentManager.fragments.single() is CoachMarkPopup)
    }

    @Test
    fun backLeavesTheAdjustmentsAndOnHomeMovesTheAppToTheBackground() {
        launchConnected()
        find<View>(R.id.imv_settings).performClick()
        awaitOnTheAids { activity.findViewById<View>(R.id.v_frequencies) != null }
        // The first back closes the adjustments and returns to the remote-control fragment without
        // leaving the activity.
        activity.onBackPressed()
        awaitOnTheAids { activity.findViewById<View>(R.id.v_frequencies) == null }
        assertEquals(RemoteControlNavigator.AvailableFragments.REMOTE_CONTROL, activity.currentFragment)
        assertFalse(shadowOf(activity).isTaskMovedToBack)
        // On Home, back moves the task to the background instead of finishing the activity.
        activity.onBackPressed()
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backFromTheProgramNameKeepsAdjustingAndLeavingStopsTheAdjustments() {
        launchConnected()
        find<View>(R.id.imv_settings).performClick()
        awaitOnTheAids { activity.findViewById<View>(R.id.v_frequencies)?.visibility == View.VISIBLE }
        (find<ViewGroup>(R.id.btv).getChildAt(0) as VolumeSlider).setCurrentValue(4f, true)
        awaitOnTheAids { levelOn(SimHearingAids.left(), 1) == 4.0 && find<View>(R.id.btn_save).isEnabled }
        find<View>(R.id.btn_save).performClick()
        awaitOnTheAids { activity.findViewById<View>(R.id.et_program_name) != null }

        // Back from the name field returns to the adjustments, which are still running, so moving
        // the slider to 2 still reaches the aid.
        activity.onBackPressed()
        awaitOnTheAids { activity.findViewById<View>(R.id.v_frequencies)?.visibility == View.VISIBLE }
        (find<ViewGroup>(R.id.btv).getChildAt(0) as VolumeSlider).setCurrentValue(2f, true)
        // the adjustment still runs, so the program can still be saved
        awaitOnTheAids { levelOn(SimHearingAids.left(), 1) == 2.0 && find<View>(R.id.btn_save).isEnabled }

        // Back from the adjustments ends them, which must remove the adjustment view model from
        // the manager's connection observers.
        activity.onBackPressed()
        awaitOnTheAids { activity.findViewById<View>(R.id.v_frequencies) == null }
        assertTrue(RemoteControlConnectionManager.manager!!.connectionObservers.none { it is AdjustmentViewModel })
    }
}
