package com.galvemex.phonak.dsapp.views.bluetoothclassicpairing;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.distancesupport.common.preferences.BluetoothClassicPreference;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigator;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;

/**
 * Asks the user to pair the hearing aids in the phone's Bluetooth settings too (calls and
 * streaming). "Next" marks the step as shown, after which the navigator opens discover and pair.
 */
public class BluetoothClassicPairingSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_classic_pairing_settings);
        findViewById(R.id.bt_classic_settings_button).setOnClickListener(
                v -> startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));
        findViewById(R.id.bt_classic_next_button).setOnClickListener(v -> onNext());
    }

    private void onNext() {
        BluetoothClassicPreference.setBluetoothClassicSettingsAlreadyShown(this);
        ActivityNavigator.sharedInstance.navigateFrom(ActivityNavigatorName.BluetoothClassic, this, R.anim.slide_in_up);
        finish();
    }
}
