package com.galvemex.phonak.dsapp.views.hearingaids;

import android.Manifest;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.mobilecore.AnalyticsLoggerServiceImpl;
import com.galvemex.mobilecore.BluetoothAdapterServiceImpl;
import com.galvemex.mobilecore.DeviceDiscoveryServiceImpl;
import com.galvemex.mobilecore.DeviceSerializerImpl;
import com.galvemex.mobilecore.MobileCoreImpl;
import com.galvemex.mobilecore.PairingServiceImpl;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The model as ModelManager builds it (both factories, config_defaults pointed at the backend
 * stand-in) over a fresh device core and simulated pair, with the location permission granted.
 */
public final class HearingAidsTestSupport {

    private HearingAidsTestSupport() {
    }

    public static DistanceSupportFixture start() throws IOException {
        MobileCoreImpl.Companion.setInstance(null);
        DeviceDiscoveryServiceImpl.Companion.setInstance(null);
        PairingServiceImpl.Companion.setInstance(null);
        AnalyticsLoggerServiceImpl.Companion.setInstance(null);
        BluetoothAdapterServiceImpl.Companion.setInstance(null);
        DeviceSerializerImpl.Companion.setInstance(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return new DistanceSupportFixture();
    }
}
