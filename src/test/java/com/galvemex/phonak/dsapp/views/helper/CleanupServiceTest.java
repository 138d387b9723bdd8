/*
 * Checks that removing the app's task makes CleanupService cancel the call notification and stop
 * itself. First, a plain activity is put in the background through NotificationHandler. That posts
 * one notification whose tap intent reopens the activity, while a listener records the handler's
 * state changes. The listener is then removed, the service is created and started, and
 * onTaskRemoved is called.
 */
package com.galvemex.phonak.dsapp.views.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.phonak.dsapp.views.conference.NotificationHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleanupServiceTest {

    private DistanceSupportFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void removingTheTaskDropsTheCallNotificationAndStopsTheService() {
        List<Boolean> states = new ArrayList<>();
        // Each state change is appended to the list through the method reference.
        NotificationHandler.NotificationHandlerStateChangedListener listener = states::add;
        NotificationHandler.addListener(listener);
        Activity call = Robolectric.buildActivity(Activity.class).setup().get();
        // Putting the call activity in the background is what posts the notification checked next.
        NotificationHandler.setInBackground(call, true);
        NotificationManager manager = (NotificationManager) fixture.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // The saved intent of the notification's PendingIntent names the activity that was put in
        // the background.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), tap.getComponent().getClassName());
        // Removing the listener here means changes made later during cleanup are not recorded, so
        // the list keeps only the single true.
        NotificationHandler.removeListener(listener);

        // Creates the service and delivers a start command with flags 0 and start id 1 before the
        // task is removed.
        CleanupService service = Robolectric.buildService(CleanupService.class).create().startCommand(0, 1).get();
        service.onTaskRemoved(new Intent());
        assertEquals(0, shadowOf(manager).size());
        // The stop is checked only after the main looper is advanced 200 ms, which lets posted and
        // delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(List.of(true), states);
        // The presence object from the remote support factory can still be obtained after the
        // cleanup.
        assertNotNull(com.galvemex.remotesupport.model.factory.Factory.getPresence());
    }
}
