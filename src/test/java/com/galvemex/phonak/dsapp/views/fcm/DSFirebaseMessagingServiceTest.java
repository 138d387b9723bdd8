/*
 * Feeds hand-built Firebase messages straight into DSFirebaseMessagingService.onMessageReceived
 * and reads the results through Robolectric's NotificationManager shadow. receive packs
 * alternating key/value strings into the message data and returns the notification posted under
 * the given id. tap takes the notification's content intent, checks that it targets MainActivity,
 * creates MainActivity with it and returns the last route RecordingNavigator recorded. The first
 * test walks call, message and task pushes, including the pending conference intent handed to an
 * observer bound afterwards. The second shows that unknown or untyped data posts nothing.
 */
package com.galvemex.phonak.dsapp.views.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galvemex.distancesupport.DistanceSupportFixture;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.notification.NotificationObserver;
import com.galvemex.phonak.dsapp.MainActivity;
import com.galvemex.phonak.dsapp.RecordingNavigator;
import com.galvemex.remotesupport.common.dto.GeneralStatus;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DSFirebaseMessagingServiceTest {

    private DistanceSupportFixture fixture;
    private RecordingNavigator navigator;
    private DSFirebaseMessagingService service;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        fixture = new DistanceSupportFixture();
        // Installed before the service or MainActivity is built, so routes requested later are
        // recorded and can be read with last().
        navigator = RecordingNavigator.install();
        service = Robolectric.buildService(DSFirebaseMessagingService.class).create().get();
        manager = (NotificationManager) fixture.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    private Notification receive(int id, String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@fcm");
        // Arguments are read pairwise, key then value: ("type", "newMessage",
        // "unreadMessagesCount", "3") adds two entries. An odd count makes data[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        service.onMessageReceived(message.build());
        // Returns the notification currently under that id; a later post with the same id replaces
        // it, which the tests rely on for ids 1 and 2.
        return shadowOf(manager).getNotification(id);
    }

    /** Taps the notification: the screen it names opens through MainActivity. */
    private String tap(Notification notification) {
        // getSavedIntent reads the intent wrapped in the PendingIntent without sending it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Only create is run; the route MainActivity asks for is read from the navigator
        // afterwards.
        Robolectric.buildActivity(MainActivity.class, intent).create();
        return navigator.last();
    }

    @Test
    public void eachPushTypePostsItsNotificationThatOpensItsScreen() {
        Notification call = receive(0, "type", "incomingCall");
        assertEquals("Incoming call", shadowOf(call).getContentTitle());
        assertEquals("force RemoteSupportHome", tap(call));
        // A one-element array lets the anonymous observer hand back the intent it is given.
        NotificationObserver.NotificationIntent[] pending = new NotificationObserver.NotificationIntent[1];
        // The assertion follows directly after binding, so the test expects bindObserver itself to
        // call initializeNotificationState with the conference intent left pending by the
        // incoming-call push.
        Factory.instance.getNotification().bindObserver(new NotificationObserver() {
            @Override
            public boolean initializeNotificationState(GeneralStatus.GeneralState state, NotificationIntent intent) {
                pending[0] = intent;
                return true;
            }

            @Override
            public void didChangeNotificationState(GeneralStatus.GeneralState state, NotificationIntent intent, MyPhonakError error) {
            }

            @Override
            public void didRegister(String registrationId, MyPhonakError error) {
            }

            @Override
            public void didTokenRequested() {
            }
        });
        assertEquals(NotificationObserver.NotificationIntent.CONFERENCE, pending[0]);

        // The unread count from the data appears in the text; the repeat with "1" below expects
        // the singular wording instead.
        Notification messages = receive(1, "type", "newMessage", "unreadMessagesCount", "3");
        assertEquals("You have 3 new messages.", shadowOf(messages).getContentText());
        assertEquals("force HearingDiary", tap(messages));
        // This reuses id 1, so it replaces the three-message notification rather than adding one.
        assertEquals("You have a new message.",
                shadowOf(receive(1, "type", "newMessage", "unreadMessagesCount", "1")).getContentText());

        Notification task = receive(2, "type", "explorationPeriodTask");
        assertEquals("New task", shadowOf(task).getContentTitle());
        // The reminder uses the same id 2 as the task and replaces it, so ids 0, 1 and 2 leave
        // three notifications at the end.
        Notification reminder = receive(2, "type", "explorationPeriodTask_TaskNotFinished");
        assertEquals("Task not finished", shadowOf(reminder).getContentTitle());
        assertEquals("force HearingDiary", tap(reminder));
        assertEquals(3, shadowOf(manager).size());
    }

    @Test
    public void aMessageWithoutAKnownTypePostsNothing() {
        // One message has an unknown type and the other has no type key; neither may post.
        receive(0, "type", "somethingElse");
        receive(0, "unreadMessagesCount", "2");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
