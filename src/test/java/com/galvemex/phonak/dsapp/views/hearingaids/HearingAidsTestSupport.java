package com.galvemex.phonak.dsapp.views.hearingaids;

import android.Manifest;

import com.galvemex.distancesupport.DistanceSupportFixture;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The model as ModelManager builds it (DistanceSupportFixture: both factories, config_defaults pointed
 * at the backend stand-in, a fresh device core and simulated pair), with the location permission granted.
 */
public final class HearingAidsTestSupport {

    private HearingAidsTestSupport() {
    }

    public static DistanceSupportFixture start() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return new DistanceSupportFixture();
    }
}
