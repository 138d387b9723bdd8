/*
 * Lets the user pick fixed or adaptive bandwidth for Bluetooth phone calls by reading and writing
 * the HFP wide-band speech setting through the Monitoring service. Two text views act as buttons;
 * updateUI greys them out while a request is pending and marks the current choice with a
 * checkmark. onStart reads the value for every device and folds it into one Selection, and a click
 * writes the chosen value and then enables the buttons again. onStop cancels both request types.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.bluetoothphonecall;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.phonak.dsapp.R;
import com.galvemex.remotesupport.common.dto.HfpSupportWideBandSpeech;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.remotesupport.model.monitoring.Monitoring;

import java.util.Map;

public class BluetoothPhoneCallActivity extends AppCompatActivity {
    private static final String TAG = BluetoothPhoneCallActivity.class.getSimpleName();

    private TextView fixedBandwidthButton;
    private TextView adaptiveBandwidthButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_phone_call);

        fixedBandwidthButton = findViewById(R.id.btn_fixed_bandwidth);
        fixedBandwidthButton.setOnClickListener(view -> writeHfpSupportWideBandSpeech(Selection.FIXED_BANDWIDTH));

        adaptiveBandwidthButton = findViewById(R.id.btn_adaptive_bandwidth);
        adaptiveBandwidthButton.setOnClickListener(view -> writeHfpSupportWideBandSpeech(Selection.ADAPTIVE_BANDWIDTH));

        updateUI(false, Selection.UNKNOWN);
    }

    @Override
    protected void onStart() {
        super.onStart();
        readHfpSupportWideBandSpeech();
    }

    /**
     * UNKNOWN shows no checkmark on either button; it covers the state before a read, a failed
     * request and devices that disagree.
     */
    enum Selection {
        UNKNOWN, FIXED_BANDWIDTH, ADAPTIVE_BANDWIDTH
    }

    private void readHfpSupportWideBandSpeech() {
        Factory.getMonitoring().readHfpSupportWideBandSpeech((hfpSupportWideBandSpeeches) -> {
            // Folds the per-device map into one Selection: the first device sets it and each later
            // one must match. Example: adaptive followed by fixed stops the loop as an error,
            // while an empty map keeps UNKNOWN without an error.
            Selection selection = Selection.UNKNOWN;
            boolean hasError = false;
            for (Map.Entry<String, HfpSupportWideBandSpeech> entry: hfpSupportWideBandSpeeches.entrySet()) {
                if (entry.getValue().hasError()) {
                    hasError = true;
                    break;
                }

                Selection _selection = entry.getValue().isAdaptiveBandwidthEnabled() ? Selection.ADAPTIVE_BANDWIDTH : Selection.FIXED_BANDWIDTH;
                // A device reporting an error also stops the loop, so later entries are not
                // checked.
                if (selection != Selection.UNKNOWN && !selection.equals(_selection)) {
                    hasError = true;
                    break;
                }

                selection = _selection;
            }

            if (hasError) {
                Log.e(TAG, "Failed to read HfpSupportWideBandSpeech due to an error");
                // The buttons are enabled even on error, so the user can write a value that brings
                // the devices into agreement.
                updateUI(true, Selection.UNKNOWN);
            } else {
                updateUI(true, selection);
            }
        });
    }

    private void writeHfpSupportWideBandSpeech(Selection selection) {
        // The chosen option is checked at once while both buttons stay disabled until the write
        // callback arrives.
        updateUI(false, selection);
        // The buttons never pass UNKNOWN here; only ADAPTIVE_BANDWIDTH writes true.
        boolean adaptiveBandwidthState = selection == Selection.ADAPTIVE_BANDWIDTH;
        Factory.getMonitoring().writeHfpSupportWideBandSpeech(adaptiveBandwidthState, (hasError) -> {
            if (hasError) {
                Log.e(TAG, "Failed to write HfpSupportWideBandSpeech due to an error");
                updateUI(true, Selection.UNKNOWN);
            } else {
                updateUI(true, selection);
            }
        });
    }

    @Override
    public void onStop() {
        Factory.getMonitoring().cancelRequestsOfType(Monitoring.RequestType.READ_HFP_SUPPORT_WIDE_BAND_SPEECH);
        Factory.getMonitoring().cancelRequestsOfType(Monitoring.RequestType.WRITE_HFP_SUPPORT_WIDE_BAND_SPEECH);
        super.onStop();
    }

    private void updateUI(boolean enabled, Selection selection) {
        fixedBandwidthButton.setTextColor(enabled ? Color.BLACK : Color.LTGRAY);
        fixedBandwidthButton.setEnabled(enabled);
        // A null tint list restores the drawable's own colours; the grey tint applies only while
        // disabled.
        fixedBandwidthButton.setCompoundDrawableTintList(enabled ? null : ColorStateList.valueOf(Color.LTGRAY));

        adaptiveBandwidthButton.setTextColor(enabled ? Color.BLACK : Color.LTGRAY);
        adaptiveBandwidthButton.setEnabled(enabled);
        adaptiveBandwidthButton.setCompoundDrawableTintList(enabled ? null : ColorStateList.valueOf(Color.LTGRAY));

        boolean fixedBandwidthSelected = selection == Selection.FIXED_BANDWIDTH;
        // Only the end drawable slot is used and 0 clears it, so at most one button shows the
        // checkmark.
        fixedBandwidthButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, fixedBandwidthSelected ? R.drawable.checkmark : 0, 0);

        boolean adaptiveBandwidthSelected = selection == Selection.ADAPTIVE_BANDWIDTH;
        adaptiveBandwidthButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, adaptiveBandwidthSelected ? R.drawable.checkmark : 0, 0);
    }
}
