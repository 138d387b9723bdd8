/*
 * Shows and edits the AutoOn setting of the connected hearing aids through one switch backed by
 * the Monitoring service from Factory. Each onStart disables the switch and reads the state;
 * processAutoOnStates reduces the per-device map to one value and then either enables the switch,
 * keeps it disabled on error, or shows a warning popup when devices disagree. Toggling writes the
 * new value, with the switch disabled until the callback re-enables it on success. onStop cancels
 * pending read and write requests.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.autoon;

import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.commonui.dialog.Popup;
import com.galvemex.remotesupport.common.dto.AutoOnState;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.remotesupport.model.monitoring.Monitoring;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AutoOnActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = AutoOnActivity.class.getSimpleName();

    private Switch autoOnSwitch;
    /**
     * Holds the out-of-sync popup so OutOfSyncDialogListener can dismiss it; it is set only in
     * processAutoOnStates.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_on);

        autoOnSwitch = findViewById(R.id.autoOnSwitch);
        autoOnSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        readAutoOnState();
    }

    private void readAutoOnState() {
        // The switch is disabled and unchecked while the read is in flight, so the user cannot
        // toggle a value that is not yet known.
        updateAutoOnSwitch(false, false);
        Factory.getMonitoring().readAutoOnState(this::processAutoOnStates);
    }

    @Override
    public void onStop() {
        Factory.getMonitoring().cancelRequestsOfType(Monitoring.RequestType.READ_AUTO_ON_STATE);
        Factory.getMonitoring().cancelRequestsOfType(Monitoring.RequestType.WRITE_AUTO_ON_STATE);
        super.onStop();
    }

    private void updateAutoOnSwitch(boolean enabled, boolean checked) {
        autoOnSwitch.setEnabled(enabled);
        // The listener is detached around setChecked so that programmatic updates do not call
        // onCheckedChanged and start a write.
        autoOnSwitch.setOnCheckedChangeListener(null);
        autoOnSwitch.setChecked(checked);
        autoOnSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton autoOnDelayEnabledSwitch, boolean enabled) {
        writeAutoOnState(enabled);
    }

    private AlertDialog getOutOfSyncDialog() {
        return new Popup(this, R.layout.dialog_alert_1_button_green, R.drawable.icon_warning,
                R.string.hdsync_autoon_dialog_title, R.string.hdsync_autoon_dialog_body, R.string.hdsync_autoon_dialog_button,
                new OutOfSyncDialogListener()).createDialog();
    }

    private void writeAutoOnState(boolean enabled) {
        updateAutoOnSwitch(false, enabled);
        Factory.getMonitoring().writeAutoOnState(enabled, hasError -> {

            if (hasError) {
                Log.e(TAG, "Failed to write AutoOn GeneralState due to an error");
                // On failure the switch stays disabled but keeps showing the requested value; only
                // a fresh read in the next onStart enables it again.
                updateAutoOnSwitch(false, enabled);
            } else {
                updateAutoOnSwitch(true, enabled);
            }

        });
    }

    private void processAutoOnStates(Map<String, AutoOnState> autoOnStates) {
        // Map keys are ignored; only the number of values matters, one for a single device and two
        // for a pair.
        List<AutoOnState> autoOnStateList = new ArrayList<>(autoOnStates.values());
        boolean hasError = false, isEnabled = false, inSync = false;
        if (autoOnStateList.size() == 1) {
            hasError = autoOnStateList.get(0).hasError();
            if (!hasError) {
                isEnabled = autoOnStateList.get(0).isOn();
                inSync = true;
            }
        } else if (autoOnStateList.size() == 2) {
            hasError = autoOnStateList.get(0).hasError() || autoOnStateList.get(1).hasError();
            inSync = autoOnStateList.get(0).isOn() == autoOnStateList.get(1).isOn();
            if (inSync) {
                isEnabled = autoOnStateList.get(0).isOn();
            }
        }
        if (hasError) {
            Log.e(TAG, "Failed to read AutoOn GeneralState due to an error");
            updateAutoOnSwitch(false, false);
        } else if (!inSync) {
            Log.e(TAG, "AutoOn GeneralState is out of sync");
            updateAutoOnSwitch(false, false);
            dialog = getOutOfSyncDialog();
            dialog.show();
        } else {
            updateAutoOnSwitch(true, isEnabled);
        }
    }

    private class OutOfSyncDialogListener implements Popup.DialogListener {
        @Override
        public void onPositiveButtonClicked() {
            dialog.dismiss();
            // The popup's only action resolves the mismatch by writing AutoOn as on.
            writeAutoOnState(true);
        }

        @Override
        public void onNegativeButtonClicked() {
        }
    }

}
