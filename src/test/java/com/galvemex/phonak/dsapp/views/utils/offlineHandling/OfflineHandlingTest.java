/*
 * Checks the offline flow through FAQActivity and OfflineActivity under Robolectric. Losing the
 * network while FAQ is showing must start OfflineActivity for a result. Closing that screen with
 * back returns RESULT_CLOSE_CALLER, and when FAQ receives it the recording navigator logs a move
 * to Home. Finding the network again must make a waiting OfflineActivity finish on its own with
 * RESULT_OK. setOnline fakes the system's connectivity report, and the navigator installed in
 * setUp captures navigation as text entries.
 */
package com.galvemex.phonak.dsapp.views.utils.offlineHandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.phonak.dsapp.RecordingNavigator;
import com.galvemex.phonak.dsapp.views.faq.FAQActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class OfflineHandlingTest {

    private DistanceSupportFixture fixture;
    private RecordingNavigator navigator;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        // Installed before any activity is built, so every navigation in the test is captured as
        // text such as "to Home".
        navigator = RecordingNavigator.install();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /** The phone loses or finds its network, as the system tells the app. */
    private void setOnline(boolean online) {
        // Offline clears the active network; online sets a connected Wi-Fi one. The broadcast then
        // announces the change.
        ConnectivityManager connectivity = (ConnectivityManager) fixture.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        fixture.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void offlineSendsToTheOfflineScreenWhichClosesBothOrReturnsWhenOnline() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        setOnline(false);
        // The offline screen may be started some time after the broadcast, so the test polls with
        // peek, which leaves the entry in place for the get on the next line.
        DistanceSupportFixture.await(() -> shadowOf(faq).peekNextStartedActivityForResult() != null);
        Intent offlineIntent = shadowOf(faq).getNextStartedActivityForResult().intent;
        // The started intent must name OfflineActivity, which shows FAQ asked for the offline
        // screen and not some other one.
        assertEquals(OfflineActivity.class.getName(), offlineIntent.getComponent().getClassName());

        // Closed by hand: the screen below closes too, and FAQ's back goes Home.
        OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class, offlineIntent).setup().get();
        offline.onBackPressed();
        assertEquals(OfflineActivity.RESULT_CLOSE_CALLER, shadowOf(offline).getResultCode());
        // Robolectric does not pass results between activities built on their own, so the offline
        // screen's result code is handed back to FAQ by hand, with the same intent that started
        // it.
        shadowOf(faq).receiveResult(offlineIntent, shadowOf(offline).getResultCode(), null);
        assertEquals("to Home", navigator.last());

        // Back online: the offline screen closes by itself.
        OfflineActivity waiting = Robolectric.buildActivity(OfflineActivity.class, offlineIntent).setup().get();
        setOnline(true);
        DistanceSupportFixture.await(waiting::isFinishing);
        // RESULT_OK, unlike the RESULT_CLOSE_CALLER of the back press, tells FAQ to stay open.
        assertEquals(Activity.RESULT_OK, shadowOf(waiting).getResultCode());
    }
}
