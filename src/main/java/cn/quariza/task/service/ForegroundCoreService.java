/*
 * On each start command it makes sure the notification channel exists on Android O and later. It
 * then builds a low-importance notification titled with the app name and promotes the service to
 * the foreground under a fixed id. START_STICKY asks the system to recreate the service after it
 * is killed.
 */
package cn.quariza.task.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import cn.quariza.task.R;

/**
 * Keeps the app in the foreground with a notification on CHANNEL_ID until stopService ends it.
 */
public class ForegroundCoreService extends Service {
    public static final String CHANNEL_ID = "foreground_core_service";
    /**
     * A fixed id, so repeated start commands replace one notification rather than adding more.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Channels exist only from API 26, and creating an existing channel again changes nothing,
        // so this can run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so this service is driven by start commands.
        return null;
    }
}
