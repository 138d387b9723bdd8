/*
 * Covers HearingAidsActivity on a simulated pair that is paired on both sides before the activity
 * is built. One test waits for the right battery text, then reads the name, the battery level for
 * each side and the number of navigation links. The other forgets the devices through the
 * confirmation dialog. It then checks that pairing and the backend pairing flag are cleared, that
 * DiscoverAndPair is forced and that the activity finishes.
 */
package com.galvemex.phonak.dsapp.views.hearingaids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.common.preferences.PairingPreferences;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.RecordingNavigator;
import com.galvemex.remotesupport.RemoteSupportTestSupport;
import com.galvemex.remotesupport.model.factory.Factory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HearingAidsActivityTest {

    private DistanceSupportFixture fixture;
    private HearingAidsActivity activity;

    @Before
    public void setUp() throws Exception {
        fixture = HearingAidsTestSupport.start();
        // Pairing comes before the activity is built, so the screen starts with both aids known.
        RemoteSupportTestSupport.pairBoth();
        activity = Robolectric.buildActivity(HearingAidsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /**
     * Casts the found view to TextView, so it suits only text views; a missing id gives a
     * NullPointerException.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAidsNameBatteryPerSideAndAllTheirLinks() {
        // Only the right battery text is polled; the assertions that follow expect the name and
        // the left level to be filled by then as well.
        RemoteSupportTestSupport.await(() -> !text(R.id.tv_battery_state_right).isEmpty());

        assertEquals("Simulated hearing aid", text(R.id.hi_type_text_view));
        // The two sides expect different levels, so showing left and right swapped would fail.
        assertEquals("80%", text(R.id.tv_battery_state_left));
        assertEquals("75%", text(R.id.tv_battery_state_right));
        // programs, statistics, tap control, auto-on, phone call, how to stream
        RecyclerView links = activity.findViewById(R.id.navigation_links_list);
        // Six rows, one per link named in the comment above.
        assertEquals(6, links.getAdapter().getItemCount());
    }

    @Test
    public void forgettingTheDevicesUnpairsThemAndStartsDiscoverAndPair() {
        RecordingNavigator navigator = RecordingNavigator.install();
        // Set first so that the later assertFalse shows the forget flow cleared it.
        PairingPreferences.setPairingUpdateOnBackendDone(activity);
        activity.findViewById(R.id.btn_ha_forget_devices_button).performClick();
        // The positive button of the latest dialog confirms forgetting.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();

        // Unpairing may finish later, so the test waits for the pairing model to empty before the
        // other checks.
        RemoteSupportTestSupport.await(() -> Factory.getPairing().devicesSize() == 0);
        assertFalse(PairingPreferences.getPairingUpdateOnBackendDone(activity));
        assertEquals("force DiscoverAndPair", navigator.last());
        assertTrue(activity.isFinishing());
    }
}
