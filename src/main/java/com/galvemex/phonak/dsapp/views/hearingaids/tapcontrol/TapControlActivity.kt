/*
 * Shows and edits the double-tap settings of the left and right paired hearing devices. On start
 * the screen registers as a pairing observer, which supplies the devices through
 * initializePairing. It then reads the current settings through Factory.monitoring. The read
 * callback stores one DoubleTapControl per side, matched by serial number, and refreshes both
 * setting lists and the shared toggle. User edits change the stored objects in place and write
 * both sides back in one map, and a successful write starts a new read. The sections start dimmed
 * and turn on only when read data arrives, and onStop cancels pending requests and unregisters the
 * observer.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.tapcontrol

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvemex.phonak.dsapp.R
import com.galvemex.remotesupport.common.dto.DoubleTapControl
import com.galvemex.remotesupport.common.dto.DoubleTapControlAction
import com.galvemex.remotesupport.common.error.RemoteSupportError
import com.galvemex.remotesupport.model.device.Device
import com.galvemex.remotesupport.model.factory.Factory
import com.galvemex.remotesupport.model.monitoring.Monitoring
import com.galvemex.remotesupport.model.monitoring.ReadDoubleTapControlCallback
import com.galvemex.remotesupport.model.monitoring.WriteDoubleTapControlCallback
import com.galvemex.remotesupport.model.pairing.PairingObserver
import com.galvemex.remotesupport.model.scan.ScannedDevice

class TapControlActivity : AppCompatActivity(), PairingObserver {

    private var didBindPairing: Boolean = false
    /**
     * Set by initializePairing according to device position. While a side is null, edits and
     * writes skip that side, and read entries for it are ignored.
     */
    private var leftDevice: Device? = null
    private var rightDevice: Device? = null

    /**
     * Holds the last settings read for each side. User edits change these objects in place, and
     * they are also what gets written back.
     */
    private var leftDoubleTapControl: DoubleTapControl? = null
    private var rightDoubleTapControl: DoubleTapControl? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tap_control)


        setupToggleSection()
        setupLeftSettingsSection()
        setupRightSettingsSection()
    }

    private fun setupLeftSettingsSection() {
        findViewById<RecyclerView>(R.id.left_settings).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.left_settings).layoutManager = LinearLayoutManager(this)
        // Taps are ignored until both the device and its read settings exist for this side. The
        // row index is turned into an action by actionFromSelection.
        findViewById<RecyclerView>(R.id.left_settings).adapter = TapControlAdapter(this) { selection ->
            if (leftDevice != null && leftDoubleTapControl != null) {
                leftDoubleTapControl!!.action = actionFromSelection(selection)
                // Both sides are written together, so the unchanged right side is sent again with
                // its last read values.
                persistActionSelection()
            }
        }
    }

    private fun setupRightSettingsSection() {
        findViewById<RecyclerView>(R.id.right_settings).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.right_settings).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.right_settings).adapter = TapControlAdapter(this) { selection ->
            if (rightDevice != null && rightDoubleTapControl != null) {
                rightDoubleTapControl!!.action = actionFromSelection(selection)
                persistActionSelection()
            }
        }
    }

    private fun persistActionSelection() {
        // The map is keyed by device serial number. A side with no device or no read data is left
        // out, and an empty map is still passed on to the write.
        val updatedMap: MutableMap<String, DoubleTapControl> = mutableMapOf()
        if (leftDevice != null && leftDoubleTapControl != null) {
            updatedMap[leftDevice!!.serialNumber] = leftDoubleTapControl!!
        }
        if (rightDevice != null && rightDoubleTapControl != null) {
            updatedMap[rightDevice!!.serialNumber] = rightDoubleTapControl!!
        }
        persistDoubleTapControls(updatedMap)
    }

    /**
     * Reverses positionFromAction: 0 gives STREAMPAUSERESUME, 1 gives VOICEASSISTANT, and any
     * other index, including 2, gives NONE.
     */
    private fun actionFromSelection(selection: Int): DoubleTapControlAction {
        return when (selection) {
            0 -> DoubleTapControlAction.STREAMPAUSERESUME
            1 -> DoubleTapControlAction.VOICEASSISTANT
            else -> DoubleTapControlAction.NONE
        }
    }

    private fun setupToggleSection() {
        // The toggle stays dimmed and disabled until the first read completes and calls
        // updateToggleSection.
        findViewById<LinearLayout>(R.id.toggle_section).enabledAndAlpha(false)
        findViewById<Switch>(R.id.tap_control_toggle).isEnabled = false

        findViewById<Switch>(R.id.tap_control_toggle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // By the time the click listener runs, the switch has already flipped, so
                // isChecked is the new state.
                persistAcceptEndCallStreaming(findViewById<Switch>(R.id.tap_control_toggle).isChecked)
            }
        })
    }

    private fun persistAcceptEndCallStreaming(active: Boolean) {
        val updatedMap: MutableMap<String, DoubleTapControl> = mutableMapOf()
        if (leftDevice != null && leftDoubleTapControl != null) {
            // There is one switch for both devices, so the same flag goes to every known side.
            leftDoubleTapControl!!.acceptStreamAndEndCallEnabled = active
            updatedMap[leftDevice!!.serialNumber] = leftDoubleTapControl!!
        }
        if (rightDevice != null && rightDoubleTapControl != null) {
            rightDoubleTapControl!!.acceptStreamAndEndCallEnabled = active
            updatedMap[rightDevice!!.serialNumber] = rightDoubleTapControl!!
        }
        persistDoubleTapControls(updatedMap)
    }

    private fun persistDoubleTapControls(updatedMap: MutableMap<String, DoubleTapControl>) {
        val callback: WriteDoubleTapControlCallback = object: WriteDoubleTapControlCallback {
            override fun writeDoubleTapControlCompleted(hasError: Boolean) {
                // After a successful write the settings are read again so the screen shows the
                // device state. After an error there is no new read, and the stored objects keep
                // the edited values.
                if (!hasError) {
                    readDoubleTapControl()
                }
            }
        }

        // If Factory.monitoring is null, nothing is written and the callback never runs.
        Factory.monitoring?.writeDoubleTapControl(updatedMap, callback)
    }

    override fun onStart() {
        super.onStart()

        // If Factory.pairing is null, the flag becomes false.
        didBindPairing = Factory.pairing?.bindObserver(this) ?: false

        readDoubleTapControl()
    }

    private fun readDoubleTapControl() {
        val callback: ReadDoubleTapControlCallback = object: ReadDoubleTapControlCallback {
            override fun readDoubleTapControlCompleted(objectsRead: MutableMap<String, DoubleTapControl>) {
                // Each side ORs into this flag, so the result does not depend on map order.
                var isDoubleTapEnabled: Boolean = false
                for (entry in objectsRead) {
                    // An entry with an error ends the callback at once. Sides already handled in
                    // this loop keep their updates, but the toggle is not refreshed.
                    if (entry.value.hasError) {
                        return
                    }

                    // Entries are matched to a side by serial number. If a side's device is still
                    // null, leftDevice?.serialNumber is null and never equals a key, so that entry
                    // is skipped.
                    if (entry.key == leftDevice?.serialNumber) {
                        leftDoubleTapControl = entry.value
                        if (leftDoubleTapControl != null) {
                            updateLeftSettingsSection(leftDoubleTapControl!!.action)
                            // The toggle is on if either side has the flag set. For example, left
                            // false and right true gives a checked switch.
                            isDoubleTapEnabled = isDoubleTapEnabled || leftDoubleTapControl!!.acceptStreamAndEndCallEnabled
                        }
                    } else if (entry.key == rightDevice?.serialNumber) {
                        rightDoubleTapControl = entry.value
                        if (rightDoubleTapControl != null) {
                            updateRightSettingsSection(rightDoubleTapControl!!.action)
                            isDoubleTapEnabled = isDoubleTapEnabled || rightDoubleTapControl!!.acceptStreamAndEndCallEnabled
                        }
                    }
                }

                // This runs even when no entry matched a side. In that case the toggle is enabled
                // and left unchecked.
                updateToggleSection(isDoubleTapEnabled)
            }
        }
        Factory.monitoring?.readDoubleTapControl(callback)
    }

    private fun updateLeftSettingsSection(action: DoubleTapControlAction) {
        // The cast relies on the adapter installed in the setup methods.
        val adapter = findViewById<RecyclerView>(R.id.left_settings).adapter as TapControlAdapter
        adapter.selectedPosition = positionFromAction(action)
        // positionFromAction returns 0 to 2 for every action, so this branch runs on every update.
        if (adapter.selectedPosition != -1) {
            findViewById<LinearLayout>(R.id.left_settings_section).enabledAndAlpha(true)
            adapter.isEnabled = true
        }

        // Rebinds all rows so they show the new selection and enabled state.
        adapter.notifyDataSetChanged()
    }

    private fun updateRightSettingsSection(action: DoubleTapControlAction) {
        val adapter = findViewById<RecyclerView>(R.id.right_settings).adapter as TapControlAdapter
        adapter.selectedPosition = positionFromAction(action)
        if (adapter.selectedPosition != -1) {
            findViewById<LinearLayout>(R.id.right_settings_section).enabledAndAlpha(true)
            adapter.isEnabled = true
        }

        adapter.notifyDataSetChanged()
    }

    private fun positionFromAction(action: DoubleTapControlAction): Int {
        // This when covers every enum value. Adding a new action breaks the build until a position
        // is added here, and actionFromSelection needs a matching index.
        return when(action) {
            DoubleTapControlAction.STREAMPAUSERESUME -> 0
            DoubleTapControlAction.VOICEASSISTANT -> 1
            DoubleTapControlAction.NONE -> 2
        }
    }

    private fun updateToggleSection(active: Boolean) {
        findViewById<LinearLayout>(R.id.toggle_section).enabledAndAlpha(true)
        findViewById<Switch>(R.id.tap_control_toggle).isEnabled = true
        findViewById<Switch>(R.id.tap_control_toggle).isChecked = active
    }

    override fun onStop() {
        // Pending double-tap reads and writes are cancelled by request type before the observer is
        // removed.
        Factory.monitoring?.cancelRequestsOfType(Monitoring.RequestType.READ_DOUBLE_TAP_CONTROL)
        Factory.monitoring?.cancelRequestsOfType(Monitoring.RequestType.WRITE_DOUBLE_TAP_CONTROL)

        // The result of unregistering replaces the flag. If Factory.pairing is null, it becomes
        // false.
        didBindPairing = Factory.pairing?.unbindObserver(this) ?: false

        super.onStop()
    }

    /**
     * If several devices share a position, the last one wins. Devices with neither LEFT nor RIGHT
     * position are ignored. The method returns true in every case.
     */
    override fun initializePairing(devices: MutableList<Device>?): Boolean {
        if (devices != null) {
            for (device in devices) {
                if (device.position == Device.Position.LEFT) {
                    leftDevice = device
                    showLeftSettingsSection()
                } else if (device.position == Device.Position.RIGHT) {
                    rightDevice = device
                    showRightSettingsSection()
                }
            }

            // Each side that is shown sets the title to its own side. With exactly two devices the
            // title becomes the "both" text, whatever their positions.
            if (devices.size == 2) {
                findViewById<TextView>(R.id.toggle_section_title).text = getString(R.string.ha_doubletap_detail_both)
            }
        }

        return true
    }

    /**
     * Devices added or removed after initialization are not reflected on this screen.
     */
    override fun didAddPairedDevice(device: Device?, rendezvousId: String?) {}

    override fun didFailPairScannedDevice(scannedDevice: ScannedDevice?, error: RemoteSupportError?) {}

    override fun didRemovePairedDevice(device: Device?) {}

    private fun showLeftSettingsSection() {
        // The side becomes visible but stays dimmed until a read brings data for it.
        findViewById<LinearLayout>(R.id.left_settings_section).enabledAndAlpha(false)
        findViewById<LinearLayout>(R.id.left_settings_section).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toggle_section_title).text = getString(R.string.ha_doubletap_detail_left)
    }

    private fun showRightSettingsSection() {
        findViewById<LinearLayout>(R.id.right_settings_section).enabledAndAlpha(false)
        findViewById<LinearLayout>(R.id.right_settings_section).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toggle_section_title).text = getString(R.string.ha_doubletap_detail_right)
    }

    /**
     * Disabled views are drawn at 30% opacity. Only this view's enabled flag is set; its child
     * views are not changed.
     */
    private fun View.enabledAndAlpha(enabled: Boolean) {
        this.isEnabled = enabled
        this.alpha = if (enabled) 1.0f else 0.3f
    }
}
