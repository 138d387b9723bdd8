/*
 * Robolectric tests for the rendezvous-id and last-feedback preference helpers and for
 * DateFormatTool, each against the Robolectric application context, whose preferences start empty
 * in every test. One test forces Build.VERSION.SDK_INT to 23 and restores it in a finally block.
 */
package com.galvemex.distancesupport.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.galvemex.distancesupport.common.preferences.LastFeedbackPreferences;
import com.galvemex.distancesupport.common.preferences.RendezvousIdPreferences;
import com.galvemex.distancesupport.common.utils.DateFormatTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PreferencesAndDatesTest {

    @Test
    public void rendezvousIdsAreKeptPerSideLeftFirstAndNullRemovesOne() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(RendezvousIdPreferences.hasRendedzvousId(context));
        // Right is written before left, yet the list comes back as L-1 then R-1: the order follows
        // the side, not the write order.
        RendezvousIdPreferences.setRendezvousIdRight(context, "R-1");
        RendezvousIdPreferences.setRendezvousIdLeft(context, "L-1");
        assertEquals(Arrays.asList("L-1", "R-1"), RendezvousIdPreferences.getRendezvousIds(context));
        // Writing null for the left side removes that entry rather than storing null, and one
        // remaining side is enough for hasRendedzvousId.
        RendezvousIdPreferences.setRendezvousIdLeft(context, null);
        assertEquals(Arrays.asList("R-1"), RendezvousIdPreferences.getRendezvousIds(context));
        assertTrue(RendezvousIdPreferences.hasRendedzvousId(context));
    }

    @Test
    public void datesAreLabelledTodayYesterdayOrByDay() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(ShadowSystem.currentTimeMillis()); // the clock that Android's DateUtils reads here
        now.set(Calendar.HOUR_OF_DAY, 9);
        now.set(Calendar.MINUTE, 5);
        // The expected strings are exact, including the two spaces after Today and the trailing
        // space after Yesterday.
        assertEquals("Today  09:05", DateFormatTool.getCustomDateTimeFormat(now.getTime(), "Today", "Yesterday"));
        now.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("Yesterday ", DateFormatTool.getCustomDateFormat(now.getTime(), "Today", "Yesterday"));
        Calendar old = Calendar.getInstance();
        old.set(2024, Calendar.JANUARY, 3, 14, 30);
        Date date = old.getTime();
        // Calendar months count from zero, so JANUARY with day 3 gives "03/01/2024 14:30": day
        // first, zero-padded, 24-hour time.
        assertEquals("03/01/2024 14:30", DateFormatTool.getCustomDateTimeFormat(date, "Today", "Yesterday"));
    }

    @Test
    public void minutesAreZeroPaddedOnApiLevel23() {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            Calendar old = Calendar.getInstance();
            old.set(2024, Calendar.JANUARY, 3, 9, 5);
            // With SDK_INT at 23 the same kind of date drops padding on day, month and hour but
            // keeps two-digit minutes: 3 January 9:05 gives "3/1/2024 9:05".
            assertEquals("3/1/2024 9:05", DateFormatTool.getCustomDateTimeFormat(old.getTime(), "Today", "Yesterday"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void lastFeedbackDateIsFormattedWithTheGivenPatternAndLocale() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar created = Calendar.getInstance();
        created.set(2024, Calendar.MARCH, 7, 8, 15);
        LastFeedbackPreferences.set(context, "topic", "situation", 2, created.getTime());
        // The "de-CH" tag selects German month names, so 7 March with "dd MMMM yyyy" gives "07
        // März 2024"; only the stored date is read back.
        assertEquals("07 März 2024", LastFeedbackPreferences.getCreationDate(context, "dd MMMM yyyy", "de-CH"));
    }
}
