/*
 * Builds and cancels the single background chat notification through the platform
 * NotificationManager, using the context held by AppContext. Both methods do nothing while that
 * context is unset. Tapping the notification opens ChatListActivity.
 */
package app.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tencent.imsdk.TIMMessage;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.message.ChatListActivity;

/**
 * The one notification for new chat messages received while the app is in the background.
 * Opening the conversation list cancels it.
 */
public class NotificationHelper {
    private static final NotificationHelper instance = new NotificationHelper();
    /**
     * One fixed ID, so each new message replaces the shown notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "chat";

    public static NotificationHelper getInstance() {
        return instance;
    }

    public void showNotification(TIMMessage message) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel. Creating a channel that already exists
        // with this ID does nothing, so repeating it for every message still leaves one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, ChatListActivity.class);
        // NEW_TASK is required because the activity is started from an application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps reusing one PendingIntent for every
        // notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The text comes from the chat item's summary, and auto-cancel removes the notification
        // once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(MessageUtil.createMessageItem(message).getSummary())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
