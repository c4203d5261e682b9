/*
 * Runs only for the boot-launch action: it posts a low-importance notification as a foreground
 * service, starts MainActivity's launch intent and stops itself. A null or other intent goes
 * straight to stopSelf, and a failing activity start is ignored because the service stops either
 * way.
 */
package com.lumaxtv.lumax_tv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import launch.LaunchIntents;

/**
 * Started in the foreground after a boot: it shows its notification, opens the app and stops.
 */
public final class BootLaunchService extends Service {
    public static final int NOTIFICATION_ID = 4201;
    public static final String ACTION_BOOT_LAUNCH = "com.lumaxtv.lumax_tv.action.BOOT_LAUNCH";
    private static final String CHANNEL_ID = "boot_launch";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_BOOT_LAUNCH.equals(intent.getAction())) {
            Notification.Builder builder;
            // From API 26 every notification needs a channel, and creating a channel that already
            // exists changes nothing, so each start may call this.
            if (Build.VERSION.SDK_INT >= 26) {
                getSystemService(NotificationManager.class).createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, "Autostart", NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(this, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(this);
            }
            // Entering the foreground comes before the activity start, as a service started with
            // startForegroundService must do this soon after starting.
            startForeground(NOTIFICATION_ID, builder
                    .setSmallIcon(android.R.drawable.ic_media_play)
                    .setContentTitle("Lumax TV")
                    .setContentText("Starting after boot")
                    .build());
            try {
                startActivity(LaunchIntents.createLaunchIntent(this));
            } catch (Exception ignored) {
            }
        }
        // stopSelf(startId) stops only if no newer start request has arrived.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
