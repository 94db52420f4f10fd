package com.cyverix.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.cyverix.main.TextApp;

/**
 * Posts one notification (under notificationId) and replaces it on every call: the progress of an
 * index run (FileIndexer, app.indexing.IndexTask) and the survey notice (EngListActivity). It uses
 * IndexService's low-importance "channel_2", so progress updates make no sound.
 */
public class ProgressNotifier {
    private final Context context;
    private final boolean ongoing;
    private final int iconRes;
    private final int notificationId;

    /**
     * FileIndexer builds its notifier before its host is set, so a null context falls back to the
     * application's.
     */
    public ProgressNotifier(Context context, boolean ongoing, int iconRes, int notificationId) {
        this.context = context != null ? context : TextApp.getAppContext();
        this.ongoing = ongoing;
        this.iconRes = iconRes;
        this.notificationId = notificationId;
    }

    /** A percent below 100 shows a progress bar; 100 shows the text alone. */
    public void update(String title, String text, int percent) {
        Notification.Builder builder = newBuilder(title, text);
        if (percent < 100)
            builder.setProgress(100, percent, false);
        post(builder);
    }

    /** Tapping the notification sends onTap and removes the notification. */
    public void showNotification(String title, String text, PendingIntent onTap) {
        Notification.Builder builder = newBuilder(title, text);
        builder.setContentIntent(onTap);
        post(builder);
    }

    private Notification.Builder newBuilder(String title, String text) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_2", "channel_name_2",
                    NotificationManager.IMPORTANCE_LOW);
            manager().createNotificationChannel(channel);
            builder = new Notification.Builder(context, "channel_2");
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(true);
    }

    private void post(Notification.Builder builder) {
        manager().notify(notificationId, builder.build());
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
