package com.lumaxtv.lumax_tv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.device.DispatchTask;

/**
 * Reopens the app after a boot. The launch runs off the main thread in a DispatchTask, which
 * finishes the broadcast when it is done.
 */
public final class BootReceiver extends BroadcastReceiver {
    /** Delays in ms of the launches scheduled after a boot, on top of the immediate one. */
    public static final long[] LAUNCH_DELAYS = {5000L, 15000L, 30000L};
    /** The action of a scheduled launch, which gets only the immediate attempt. */
    public static final String ACTION_SCHEDULED_LAUNCH = "com.lumaxtv.lumax_tv.action.SCHEDULED_LAUNCH";

    @Override
    public void onReceive(Context context, Intent intent) {
        PendingResult pendingResult = goAsync();
        new Thread(new DispatchTask(this, context, intent.getAction(), pendingResult)).start();
    }

    /** The flag that setAutoStartEnabled writes; autostart is on while it is unset. */
    public static boolean isLaunchEnabled(Context context) {
        return context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getBoolean("flutter.lumax_autostart", true);
    }

    /** Sends ACTION_SCHEDULED_LAUNCH to this receiver after delayMs. */
    public static void scheduleLaunch(Context context, long delayMs) {
        Intent intent = new Intent(context, BootReceiver.class).setAction(ACTION_SCHEDULED_LAUNCH);
        // The delay is the request code, so launches scheduled at different delays don't replace
        // each other.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) delayMs, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs, pendingIntent);
    }
}
