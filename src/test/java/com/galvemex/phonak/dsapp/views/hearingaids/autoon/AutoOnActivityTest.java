/*
 * Checks AutoOnActivity against the simulated pair, where autoOn reads the first byte of each
 * aid's auto-on object. With both aids starting switched on, a tap turns the switch off and both
 * aids are written 0. If the left aid is set to 0 beforehand, the activity shows a dialog, and
 * confirming it switches both aids to 1. Each wait requires the switch to be enabled again, which
 * the tests take as the sign the write has finished.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.autoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Switch;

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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AutoOnActivityTest {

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

    private static int autoOn(SimHearingAids.Aid aid) {
        // Returns byte 0 of the stored object as an int; a stored {1} gives 1.
        return aid.getObject(SimHearingAids.OBJ_AUTO_ON)[0];
    }

    @Test
    public void switchingOffWritesBothAids() {
        AutoOnActivity activity = Robolectric.buildActivity(AutoOnActivity.class).setup().get();
        Switch autoOnSwitch = activity.findViewById(R.id.autoOnSwitch);
        // The switch is enabled only once the activity has read the aids, so the checked state is
        // asserted after that.
        RemoteSupportTestSupport.await(autoOnSwitch::isEnabled);
        assertTrue(autoOnSwitch.isChecked());

        autoOnSwitch.performClick();

        // The wait needs the switch both enabled and unchecked before both aids are read.
        RemoteSupportTestSupport.await(() -> autoOnSwitch.isEnabled() && !autoOnSwitch.isChecked());
        assertEquals(0, autoOn(SimHearingAids.left()));
        assertEquals(0, autoOn(SimHearingAids.right()));
    }

    @Test
    public void aidsOutOfSyncAreBothSwitchedOnFromTheDialog() {
        // Only the left aid is changed, so the two aids disagree before the activity reads them;
        // this is what brings up the dialog.
        SimHearingAids.left().putObject(SimHearingAids.OBJ_AUTO_ON, new byte[]{0});
        AutoOnActivity activity = Robolectric.buildActivity(AutoOnActivity.class).setup().get();
        Switch autoOnSwitch = activity.findViewById(R.id.autoOnSwitch);

        // The null check comes first because getLatestDialog returns null until a dialog has been
        // created.
        RemoteSupportTestSupport.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive_button).performClick();

        RemoteSupportTestSupport.await(() -> autoOnSwitch.isEnabled() && autoOnSwitch.isChecked());
        assertEquals(1, autoOn(SimHearingAids.left()));
        assertEquals(1, autoOn(SimHearingAids.right()));
    }
}
