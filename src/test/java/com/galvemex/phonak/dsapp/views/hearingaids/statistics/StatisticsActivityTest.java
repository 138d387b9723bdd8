/*
 * Checks that the statistics screen turns the wearing-time record held by both simulated hearing
 * aids into an average of hours per day, and that it shows the date of the last reset. Before each
 * test, setUp starts the hearing-aid fixture and pairs both aids. After each test, tearDown closes
 * the fixture. The test writes each aid's record, builds the activity, waits until the body text
 * has filled in, and then compares the body and the footnote.
 */
package com.galvemex.phonak.dsapp.views.hearingaids.statistics;

import static org.junit.Assert.assertEquals;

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

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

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
     * The record is 16 bytes: the worn seconds, then the reset time in epoch milliseconds. Both
     * are big-endian longs, because ByteBuffer writes big-endian by default, and two longs fill
     * the buffer exactly.
     */
    private static void wearingTime(SimHearingAids.Aid aid, long seconds, long resetMillis) {
        aid.putObject(SimHearingAids.OBJ_WEARING_TIME, ByteBuffer.allocate(16).putLong(seconds).putLong(resetMillis).array());
    }

    @Test
    public void showsTheAverageHoursPerDaySinceTheReset() {
        // Reset two days ago; 24 h and 36 h worn since: 8 h and 12 h a day over the three days
        // counted, 10 h on average.
        long reset = System.currentTimeMillis() - 2 * 86_400_000L;
        wearingTime(SimHearingAids.left(), 86_400, reset);
        wearingTime(SimHearingAids.right(), 129_600, reset);

        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        TextView body = activity.findViewById(R.id.statistics_wearingtime_body_text_view);
        // The loaded values come in asynchronously. The wait ends once the body no longer begins
        // with an underscore, which the test takes to mean the computed value has replaced the
        // initial text.
        RemoteSupportTestSupport.await(() -> !body.getText().toString().startsWith("_"));

        assertEquals("10.0h", body.getText().toString());
        TextView footnote = activity.findViewById(R.id.statistics_wearingtime_footnote_text_view);
        // The expected footnote formats the same reset instant as day-month-year, in the JVM's
        // default time zone.
        assertEquals("Since the last reset (" + new SimpleDateFormat("dd-MM-yyyy").format(new Date(reset)) + ")",
                footnote.getText().toString());
    }
}
