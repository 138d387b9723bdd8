/*
 * Checks that the tap control screen writes the double-tap settings into the simulated aids. Setup
 * and teardown match the other hearing-aid tests: the fixture starts, both aids are paired, and
 * the fixture closes afterwards. The test waits until the screen has read the aids, switches
 * double tap off, and checks that byte 0 of both aids' double-tap objects becomes 0. It then picks
 * the second action for the left side and checks that only the left aid's byte 1 changes.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.tapcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.monitoring.MODoubleTapControlAction;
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
public class TapControlActivityTest {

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

    /**
     * Reads the object again on every call, so the polling lambdas below see each new write. As
     * the asserts read it, byte 0 is the on/off flag and byte 1 is the ordinal of the chosen
     * action.
     */
    private static byte[] doubleTap(SimHearingAids.Aid aid) {
        return aid.getObject(SimHearingAids.OBJ_DOUBLE_TAP);
    }

    @Test
    public void switchingOffAndChoosingTheLeftActionWritesTheAids() {
        TapControlActivity activity = Robolectric.buildActivity(TapControlActivity.class).setup().get();
        Switch toggle = activity.findViewById(R.id.tap_control_toggle);
        RecyclerView left = activity.findViewById(R.id.left_settings);
        // Both the switch and the left list's adapter must report enabled before the test reads
        // the checked state or clicks anything.
        RemoteSupportTestSupport.await(() -> toggle.isEnabled() && ((TapControlAdapter) left.getAdapter()).isEnabled());
        assertTrue(toggle.isChecked());

        toggle.performClick();
        RemoteSupportTestSupport.await(() -> doubleTap(SimHearingAids.left())[0] == 0 && doubleTap(SimHearingAids.right())[0] == 0);

        // The row at index 1 exists only after the left list has laid out all three of its rows.
        RemoteSupportTestSupport.await(() -> left.getChildCount() == 3);
        left.getChildAt(1).performClick();
        RemoteSupportTestSupport.await(() -> doubleTap(SimHearingAids.left())[1] == MODoubleTapControlAction.VOICEASSISTANT.ordinal());
        // The right aid keeps its stream pause/resume action, so choosing a left action writes the
        // left value only.
        assertEquals(MODoubleTapControlAction.STREAMPAUSERESUME.ordinal(), doubleTap(SimHearingAids.right())[1]);
    }
}
