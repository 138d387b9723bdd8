/*
 * Handles incoming Firebase Cloud Messaging messages by reading the "type" value from the data
 * payload and mapping it to an integer notification kind from 0 to 5. Each kind has a helper that
 * loads a localized title and body and passes them to sendNotification. That method builds a
 * tappable notification that opens MainActivity with the screen to show as an extra. The kind
 * number is also the notification id and the PendingIntent request code. Notifications of the same
 * kind therefore replace each other, and the four task kinds all share id 2.
 */
package com.galvemex.phonak.dsapp.views.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.notification.NotificationObserver;
import com.galvemex.phonak.dsapp.MainActivity;
import com.galvemex.phonak.dsapp.R;
import com.galvemex.phonak.dsapp.views.helper.navigator.ActivityNavigatorName;

import java.util.Map;

public class DSFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * The same id is used both to build the notification and to create the channel on Android O
     * and later, so the two must stay equal.
     */
    private static final String FCM_DEFAULT_CHANNEL = "fcm_default_channel";

    // Task sub-types
    private static final String MESSAGE_NEW_TASK = "explorationPeriodTask";
    /**
     * Reminder variants of the task message; like MESSAGE_NEW_TASK, each of them opens the hearing
     * diary.
     */
    private static final String MESSAGE_NO_TASK_STARTED = "explorationPeriodTask_NoTaskStarted";
    private static final String MESSAGE_NEXT_TASK_NOT_STARTED = "explorationPeriodTask_NextTaskNotStarted";
    private static final String MESSAGE_TASK_NOT_FINISHED = "explorationPeriodTask_TaskNotFinished";

    /**
     * Key in the data payload whose value selects the branch in handleNow.
     */
    private static final String MESSAGE_TYPE = "type";
    private static final String MESSAGE_NEW_MESSAGE = "newMessage";
    private static final String MESSAGE_INCOMING_CALL = "incomingCall";

    // Message key for the number of new messages
    private static final String NUMBER_OF_NEW_MESSAGES = "unreadMessagesCount";

    private boolean started = false;

    /**
     * Called when message is received. The minimum data we rely on is the type field
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only logs the sender; all handling happens on the data payload below.
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        Map<String, String> data = remoteMessage.getData();
        if (data != null) {
            //There is data payload !
            Log.d(TAG, "Message data payload: " + data);
            // Any notification part of the message is only logged, so what the user sees comes
            // from the data map alone.
            handleNow(data);
        }

        // Log message notification body
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Handle when the message is received by us regardless its state
     *
     * @param data Map of data that contains the data of the message received.
     */
    private void handleNow(Map<String, String> data) {
        // Now it is our responsibility to handle the data payload as we wish
        // Note that when FCM sends both notification and data payload to our app,
        // we are responsible to create and display the notification in the device,
        // whatever the app is in foreground, in background, or not running.

        int notificationType = -1;

        // When the key is absent the payload is rejected with an error log, and no notification is
        // shown.
        String oMessageType = data.get(MESSAGE_TYPE);
        //We check all the types that we can handle and determine the notificationType. Not sure this is super clean...
        if (oMessageType == null) {
            // That is strange...
            Log.e(TAG, "Unexpected payload ! type is missing.");
        } else {
            // A type string that matches no case leaves notificationType at -1, which reaches the
            // default branch and is logged as a wrong type.
            switch (oMessageType) {
                case MESSAGE_NEW_TASK:
                    notificationType = 2;
                    break;
                case MESSAGE_NO_TASK_STARTED:
                    notificationType = 3;
                    break;
                case MESSAGE_NEXT_TASK_NOT_STARTED:
                    notificationType = 4;
                    break;
                case MESSAGE_TASK_NOT_FINISHED:
                    notificationType = 5;
                    break;
                case MESSAGE_NEW_MESSAGE:
                    notificationType = 1;
                    break;
                case MESSAGE_INCOMING_CALL:
                    notificationType = 0;
                    break;
            }

            switch (notificationType) {
                case 0:
                    sendHCPCallNotification();
                    // The shared notification model may not exist yet, so the CONFERENCE intent is
                    // only recorded when it is present; the call notification has already been
                    // posted either way.
                    if (Factory.instance.getNotification() != null) {
                        Factory.instance.getNotification().setNotificationIntent(NotificationObserver.NotificationIntent.CONFERENCE);
                    } else {
                        Log.d(TAG, "Notification is null -> Probably the app is not running");
                    }
                    break;
                case 1:
                    // The unread count arrives as a string and may be missing, which
                    // sendNewMessageNotification handles.
                    sendNewMessageNotification(data.get(NUMBER_OF_NEW_MESSAGES));
                    break;
                case 2:
                    sendNewTaskNotification();
                    break;
                case 3:
                    sendNoTaskStartedNotification();
                    break;
                case 4:
                    sendNextTaskNotStartedNotification();
                    break;
                case 5:
                    sendTaskNotFinishedNotification();
                    break;
                default:
                    Log.e(TAG, "Wrong message type : " + oMessageType);
            }
        }
    }

    private void sendNewTaskNotification() {

        String title = getString(R.string.NotificationTitleTask);
        String body = getString(R.string.NotificationBodyTask);

        // Id 2 is shared with the three reminder notifications, so whichever of them arrives last
        // replaces any earlier one still shown.
        sendNotification(title, body, 2, ActivityNavigatorName.HearingDiary);
    }

    private void sendNoTaskStartedNotification() {
        String title = getString(R.string.mobileIosNoTaskStartedNotificationTitleLoc);
        String body = getString(R.string.mobileIosNoTaskStartedNotificationBodyLoc);

        sendNotification(title, body, 2, ActivityNavigatorName.HearingDiary);
    }

    private void sendNextTaskNotStartedNotification() {
        String title = getString(R.string.mobileIosNextTaskNotStartedNotificationTitleLoc);
        String body = getString(R.string.mobileIosNextTaskNotStartedNotificationBodyLoc);

        sendNotification(title, body, 2, ActivityNavigatorName.HearingDiary);
    }


    private void sendTaskNotFinishedNotification() {
        String title = getString(R.string.mobileIosTaskNotFinishedNotificationTitleLoc);
        String body = getString(R.string.mobileIosTaskNotFinishedNotificationBodyLoc);

        sendNotification(title, body, 2, ActivityNavigatorName.HearingDiary);
    }

    private void sendNewMessageNotification(String nbrOfNewMessages) {
        String title = getString(R.string.notification_new_message_title);
        String body;

        // A missing count or "1" uses the singular body; any other value, such as "3", is inserted
        // unchanged into the plural format string.
        if (nbrOfNewMessages == null) {
            body = getString(R.string.notification_new_message_body);
        } else if (nbrOfNewMessages.equals("1")) {
            body = getString(R.string.notification_new_message_body);
        } else {
            body = getString(R.string.notification_new_messages_body, nbrOfNewMessages);
        }

        sendNotification(title, body, 1, ActivityNavigatorName.HearingDiary);
    }

    private void sendHCPCallNotification() {

        String title = getString(R.string.NotificationTitleConference);
        String message = getString(R.string.NotificationBodyConference);

        // Call notifications use id 0 and open the remote support home instead of the hearing
        // diary.
        sendNotification(title, message, 0, ActivityNavigatorName.RemoteSupportHome);
    }

    /**
     * Builds and posts one notification; notificationType is both the PendingIntent request code
     * and the notification id.
     */
    private void sendNotification(String title, String messageBody, int notificationType, ActivityNavigatorName activityToNavigateTo) {

        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity receives the target screen under this key when the notification is tapped.
        intent.putExtra("EXTRA_ACTIVITY_NAME", activityToNavigateTo);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and delivers the new intent to
        // it, instead of stacking another instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Extras are not part of PendingIntent matching, so a different request code per kind
        // keeps each kind's intent and target separate; ONE_SHOT lets each one be used once.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                notificationType,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, FCM_DEFAULT_CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher_icon_notification)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(FCM_DEFAULT_CHANNEL,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Reusing the kind as the id replaces any visible notification of the same kind rather
        // than adding a new one.
        notificationManager.notify(notificationType /* ID of notification */, builder.build());
    }

}
