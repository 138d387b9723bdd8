/*
 * Static helper. setInBackground either posts or cancels one ongoing notification, then tells each
 * registered listener the new state. Listeners live in a static CopyOnWriteArrayList, so a
 * listener may add or remove itself during notification without a ConcurrentModificationException.
 * The list holds its listeners for as long as the process lives, so callers must call
 * removeListener.
 */
package com.galvemex.phonak.dsapp.views.conference;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galvemex.phonak.dsapp.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the conference screen goes to the background or comes back, and while it
 * is in the background shows an ongoing notification that brings the screen back.
 */
public final class NotificationHandler {

    public interface NotificationHandlerStateChangedListener {
        void notificationStateChanged(boolean inBackground);
    }

    /**
     * The same id serves as the notify id, the cancel id and the PendingIntent request code. A
     * second show therefore replaces the first notification rather than adding one, and a single
     * cancel removes it.
     */
    private static final int NOTIFICATION_ID = 100;
    private static final String CHANNEL = "conference_channel";
    private static final List<NotificationHandlerStateChangedListener> listeners = new CopyOnWriteArrayList<>();

    private NotificationHandler() {
    }

    public static void addListener(NotificationHandlerStateChangedListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(NotificationHandlerStateChangedListener listener) {
        listeners.remove(listener);
    }

    public static void setInBackground(Activity activity, boolean inBackground) {
        // The notification is updated before any listener hears of the change.
        if (inBackground) {
            showNotification(activity);
        } else {
            removeNotification(activity);
        }
        for (NotificationHandlerStateChangedListener listener : listeners) {
            listener.notificationStateChanged(inBackground);
        }
    }

    /**
     * This is public so that a screen being destroyed can clear the notification without notifying
     * the listeners.
     */
    public static void removeNotification(Context context) {
        getManager(context).cancel(NOTIFICATION_ID);
    }

    private static void showNotification(Activity activity) {
        NotificationManager manager = getManager(activity);
        // Channels exist only from Android O on. Creating a channel with an id that already exists
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    activity.getString(R.string.diaryui_conference_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // The intent targets the calling activity's own class. SINGLE_TOP reuses that activity if
        // it is already on top instead of stacking a new one.
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        // FLAG_UPDATE_CURRENT refreshes an existing intent with the same request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setOngoing(true) keeps the user from swiping the notification away, so it goes only
        // through removeNotification.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(activity, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher_icon_notification)
                .setContentTitle(activity.getString(R.string.diaryui_conference_ongoing))
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .build());
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
