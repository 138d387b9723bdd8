/*
 * Exercises the discover-then-pair flow on the simulated hearing-aid pair. setUp grants location
 * permission through the fixture and builds a fresh DiscoveryThenPairingActivity for each test.
 * searchAndPickThePair clicks search, waits for the discovery fragment to list a single entry
 * labelled with a trailing "(2)", and taps it. Each test then polls shown() for the fragment in
 * the container. A full pairing ends on the completion fragment with two devices recorded. When
 * the right aid refuses, the pairing fragment stays, and its repeat button leads back to
 * discovery.
 */
package com.galvemex.phonak.dsapp.views.discoverpair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.common.preferences.PairingPreferences;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.discovery.DiscoveryFragment;
import com.galvemex.phonak.dsapp.views.hearingaids.HearingAidsTestSupport;
import com.galvemex.phonak.dsapp.views.pairing.PairingCompleteFragment;
import com.galvemex.phonak.dsapp.views.pairing.PairingFragment;
import com.galvemex.remotesupport.RemoteSupportTestSupport;
import com.galvemex.remotesupport.model.factory.Factory;
import com.galvemex.simdevice.SimHearingAids;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryThenPairingActivityTest {

    private DistanceSupportFixture fixture;
    private DiscoveryThenPairingActivity activity;

    @Before
    public void setUp() throws Exception {
        fixture = HearingAidsTestSupport.start();
        activity = Robolectric.buildActivity(DiscoveryThenPairingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /**
     * Returns whatever fragment occupies the container right now, or null before one is added; the
     * tests poll this instead of keeping fragment references, since the container's content is
     * replaced as the flow moves on.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Search, then tap the one hearing system found (both aids of the pair). */
    private void searchAndPickThePair() {
        activity.findViewById(R.id.btn_Search_HI).performClick();
        // One row alone is not enough: the wait also requires the label to end in "(2)", matching
        // the two aids the search should group, before the tap.
        RemoteSupportTestSupport.await(() -> shown() instanceof DiscoveryFragment && list().getChildCount() == 1
                && ((Button) list().getChildAt(0)).getText().toString().endsWith("(2)"));
        list().getChildAt(0).performClick();
    }

    /**
     * Looked up anew on every call rather than cached, so it always reads the list currently in
     * the activity.
     */
    private LinearLayout list() {
        return activity.findViewById(R.id.discovery_list);
    }

    @Test
    public void discoversAndPairsBothAids() {
        searchAndPickThePair();

        RemoteSupportTestSupport.await(() -> shown() instanceof PairingCompleteFragment);
        // Two devices in the pairing model shows both sides were paired; the preference shows that
        // the backend update step ran as well.
        assertEquals(2, Factory.getPairing().devicesSize());
        assertTrue(PairingPreferences.getPairingUpdateOnBackendDone(activity));
    }

    @Test
    public void failedPairingOffersARepeatThatSearchesAgain() {
        // Set before the search starts, so the right aid refuses when the pairing reaches it.
        SimHearingAids.right().pairable = false;
        searchAndPickThePair();

        // The null check comes first because the repeat button exists only once the pairing
        // fragment's view is in the activity.
        RemoteSupportTestSupport.await(() -> activity.findViewById(R.id.btn_pairing_repeat) != null
                && activity.findViewById(R.id.btn_pairing_repeat).getVisibility() == View.VISIBLE);
        assertTrue(shown() instanceof PairingFragment);

        activity.findViewById(R.id.btn_pairing_repeat).performClick();
        RemoteSupportTestSupport.await(() -> shown() instanceof DiscoveryFragment);
    }
}
