/*
 * Extends the IceLink Android audio record source so that a request to route audio to a Bluetooth
 * headset only logs a warning and skips the base routing; everything else is inherited.
 */
package com.galvemex.remotesupport.manager.ds.conference;

import android.content.Context;
import android.util.Log;

import fm.icelink.AudioConfig;
import fm.icelink.android.AudioRecordSource;

public class AudioRecordSourceWOHeadsetRouting extends AudioRecordSource {
    private static final String TAG = AudioRecordSourceWOHeadsetRouting.class.getSimpleName();

    public AudioRecordSourceWOHeadsetRouting(Context context, AudioConfig audioConfig) {
        super(context, audioConfig);
    }

    @Override
    public void routeToBluetoothHeadset() {
        Log.w(TAG, "Audio is NOT routed to bluetooth headset.");
    }
}
