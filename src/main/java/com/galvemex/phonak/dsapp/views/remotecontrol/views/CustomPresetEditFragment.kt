/*
 * Screen for naming and saving a custom preset, driven by an optional view model that has to be
 * assigned to vm before the view is created, because the callbacks are installed in onViewCreated
 * and every call on a null vm is skipped. Listeners and callbacks are set up first, then the view
 * model is started; onStop stops it. Text edits go to evaluateName, and the view model answers
 * through callbacks that fill the name field and labels, toggle the save button or close the
 * screen. Saving and closing both pop the back stack up to and including the RemoteControlFragment
 * entry.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.views

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE

import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.buttons.RoundButton
import com.galvemex.phonak.dsapp.views.remotecontrol.common.delegates.FindViewByIdDelegate
import com.galvemex.phonak.dsapp.views.remotecontrol.viewmodels.CustomPresetEditViewModel
import com.galvemex.remotecontrol.interfacemodel.features.presetkit.AdjustmentState

class CustomPresetEditFragment : Fragment() {
    companion object {
        @JvmField
        val TAG = CustomPresetEditFragment::class.simpleName
        /**
         * Disabled views stay visible but are drawn at 30% opacity.
         */
        private fun View.enabledAndAlpha(enabled: Boolean) {
            isEnabled = enabled
            alpha = if (enabled) 1f else 0.3f
        }
    }

    private val etProgramName by FindViewByIdDelegate<EditText>()
    private val btnSave by FindViewByIdDelegate<RoundButton>()
    private val btnClear by FindViewByIdDelegate<ImageView>()
    private val tvProgramName by FindViewByIdDelegate<TextView>()
    var vm: CustomPresetEditViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_preset_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeButtonClear()
        initializeEditTextName()
        initializeButtonSave()
        initializeTextViewProgramName()
        // Started only after every callback is assigned, so any callback fired during start
        // already has a widget to update.
        vm?.start()
    }

    override fun onStop() {
        vm?.stop()
        super.onStop()
    }

    private fun initializeButtonClear() {
        btnClear.setOnClickListener {
            etProgramName.setText("")
        }
    }

    private fun initializeEditTextName() {
        etProgramName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear button shows only for non-empty text; INVISIBLE keeps its layout
                // space, so the field does not shift.
                btnClear.visibility = if (s != null && s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                // Every change is sent for validation, including programmatic setText calls and
                // the clear button.
                vm?.evaluateName(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        // Setting the text here fires the watcher above, so a prepared name is also evaluated.
        vm?.onEditNameStringPrepared = {
            etProgramName.setText(it)
        }
        // A connection status change closes the screen the same way as an explicit pop request.
        vm?.onConnectionStatusChanged = ::popBackStack
        vm?.popBackStack = ::popBackStack
        vm?.handleSaveButtonEnabled = ::handleSaveButtonState
    }

    private fun popBackStack() {
        // Posting to the main looper lets the view model call this from any thread and defers the
        // pop until the current callback returns.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // POP_BACK_STACK_INCLUSIVE also removes the entry tagged RemoteControlFragment.TAG,
            // not only those above it; a null activity skips the pop.
            activity
                ?.supportFragmentManager
                ?.popBackStackImmediate(RemoteControlFragment.TAG, POP_BACK_STACK_INCLUSIVE)
        }
    }

    private fun handleSaveButtonState(enable: Boolean) {
        btnSave.enabledAndAlpha(enable)
    }

    private fun initializeButtonSave() {
        vm?.onSaveButtonTextPrepared = {
            btnSave.setText(it)
        }
        btnSave.setOnClickListener {
            // Reads the text at click time, then saves, stops the active preset's adjustment as a
            // user-requested success, and closes the screen in that order.
            etProgramName.text?.let { name ->
                vm?.savePreset(name.toString())
                vm?.activePreset?.stopAdjustment(AdjustmentState.STOPPED_USER_REQUEST_SUCCESS)
                // Pops immediately rather than posting, since click listeners already run on the
                // main thread.
                activity?.supportFragmentManager
                    ?.popBackStackImmediate(RemoteControlFragment.TAG, POP_BACK_STACK_INCLUSIVE)
            }
        }
    }

    private fun initializeTextViewProgramName() {
        vm?.onProgramNameTextPrepared = {
            tvProgramName.setText(it)
        }
    }
}
