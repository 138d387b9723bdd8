package com.galvemex.phonak.dsapp.views.bluetoothclassicpairing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.phonak.dsapp.R;

/**
 * "How to stream": tells how to pair the aids in the phone's Bluetooth settings for calls and
 * media.
 */
public class BluetoothClassicPairingInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_classic_pairing_info);
    }
}
