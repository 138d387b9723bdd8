/*
 * Checks the about screen. It shows the app version, five taps on the version text reveal a line
 * of build details, and five taps on that line hide it again. The expected details end with the
 * IceLink build version, which setUp writes as a device parameter before the screen is built.
 */
package com.galvemex.phonak.dsapp.views.aboutapp;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.remotesupport.manager.ds.shared.IceLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private DistanceSupportFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        // ModelManager sets this device parameter at the start.
        fixture.configuration.setParameter("DSM_PARAM_CONFERENCE_TECHNOLOGY_IMPL_VERSION", IceLink.getBuildVersion());
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void showsTheVersionAndAfterFiveTapsTheBuildDetails() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = activity.findViewById(R.id.fragment_about_version);
        TextView details = activity.findViewById(R.id.fragment_about_version_details);
        assertEquals("Version 4.0.3", version.getText().toString());
        // Only the il part is computed at run time; the rest is fixed text that the screen must
        // match.
        String buildDetails = "(b:24 rc:default"
                + " il:" + IceLink.getBuildVersion() + ")";
        for (int tap = 1; tap <= 5; tap++) {
            // Checked before each tap, so the details stay empty through the fourth tap and appear
            // only after the fifth.
            assertEquals("", details.getText().toString());
            version.performClick();
        }
        assertEquals(buildDetails, details.getText().toString());
        for (int tap = 1; tap <= 5; tap++) {
            details.performClick();
        }
        // Five taps on the details line clear it again.
        assertEquals("", details.getText().toString());
    }
}
