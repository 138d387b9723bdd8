package com.galvemex.phonak.dsapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private DistanceSupportFixture fixture;
    private RecordingNavigator navigator;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        navigator = RecordingNavigator.install();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    private void start(Intent intent) {
        Robolectric.buildActivity(MainActivity.class, intent.setClass(fixture.context, MainActivity.class)).create();
    }

    @Test
    public void aNotificationsScreenNameOpensThatScreen() {
        start(new Intent().putExtra("EXTRA_ACTIVITY_NAME", ActivityNavigatorName.HearingDiary));
        assertEquals("force HearingDiary", navigator.last());
    }

    @Test
    public void aStartOrAnInviteLinkBeforePairingGoesOnFromMain() {
        start(new Intent());
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://care.example/phonakCare/link?id=r-1")));
        assertEquals("[from Main, from Main]", navigator.calls.toString());
    }
}
