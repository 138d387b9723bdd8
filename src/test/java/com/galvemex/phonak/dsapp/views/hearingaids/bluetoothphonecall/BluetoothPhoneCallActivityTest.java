/*
 * Checks the bandwidth choice in BluetoothPhoneCallActivity on the simulated pair. An option
 * counts as selected when its end compound drawable is set. The test waits for fixed bandwidth to
 * be enabled and selected, then taps adaptive. It then waits for adaptive to be selected and
 * checks that fixed lost its mark and that each aid's wide-band object holds 1.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.bluetoothphonecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.hearingaids.HearingAidsTestSupport;
import com.galvemex.remotesupport.RemoteSupportTestSupport;
import com.galvemex.simdevice.SimHearingAids;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPhoneCallActivityTest {

    private DistanceSupportFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = HearingAidsTestSupport.start();
        RemoteSupportTestSupport.pairBoth();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    private static boolean checked(TextView button) {
        // getCompoundDrawablesRelative returns start, top, end and bottom in that order, so index
        // 2 is the end drawable; a non-null one marks the selected option.
        return button.getCompoundDrawablesRelative()[2] != null;
    }

    @Test
    public void choosingAdaptiveBandwidthWritesBothAids() {
        BluetoothPhoneCallActivity activity = Robolectric.buildActivity(BluetoothPhoneCallActivity.class).setup().get();
        TextView fixed = activity.findViewById(R.id.btn_fixed_bandwidth);
        TextView adaptive = activity.findViewById(R.id.btn_adaptive_bandwidth);
        // Waiting for the initial selection makes sure the activity has read the aids before the
        // tap.
        RemoteSupportTestSupport.await(() -> fixed.isEnabled() && checked(fixed));

        adaptive.performClick();

        RemoteSupportTestSupport.await(() -> adaptive.isEnabled() && checked(adaptive));
        assertNull(fixed.getCompoundDrawablesRelative()[2]);
        // Both aids must hold 1 in byte 0 of the wide-band object after the adaptive choice.
        assertEquals(1, SimHearingAids.left().getObject(SimHearingAids.OBJ_HFP_WIDE_BAND)[0]);
        assertEquals(1, SimHearingAids.right().getObject(SimHearingAids.OBJ_HFP_WIDE_BAND)[0]);
    }
}
