/*
 * Drives BootReceiver and BootLaunchService under Robolectric. A boot opens MainActivity, starts
 * the foreground service and sets three delayed launches, while a scheduled launch makes only its
 * immediate attempt. When both starts fail, one alarm is set 3 s out. With the autostart flag off
 * nothing runs. The service itself notifies, opens the app and stops. Broadcast tests wait on the
 * receiver's PendingResult future, because the launch runs on its own thread.
 */
package com.lumaxtv.lumax_tv;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import app.device.DispatchTask;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow records each alarm set, so tests can read trigger times and fire alarms by
        // hand.
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** Sends the broadcast as Android does and waits until the receiver's task has finished it. */
    private void deliver(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        awaitFinished();
    }

    private void awaitFinished() throws Exception {
        // Idling delivers the queued broadcast, so onReceive has called goAsync and started its
        // thread before the pending result is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // The manifest's one BootReceiver, found by its boot action whatever intent was sent.
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED)).get(0);
        BroadcastReceiver.PendingResult pendingResult = shadowOf(receiver).getOriginalPendingResult();
        // The future completes when the task finishes the broadcast. The ten-second bound makes a
        // missing finish fail the test instead of hanging it.
        shadowOf(pendingResult).getFuture().get(10, SECONDS);
    }

    private void assertLaunchedMainActivity() {
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainActivity.class), launch.getComponent());
        // Starting an activity from a non-activity context needs the new-task flag.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bootLaunchesTheAppAndSchedulesThreeMoreLaunches() throws Exception {
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertLaunchedMainActivity();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, BootLaunchService.class), service.getComponent());
        assertEquals("com.lumaxtv.lumax_tv.action.BOOT_LAUNCH", service.getAction());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(3, scheduled.size());
        for (int i = 0; i < 3; i++) {
            // The clock stays put while nothing advances the looper, so trigger time minus now is
            // the delay itself: 5000, 15000, then 30000.
            long delay = scheduled.get(i).getTriggerAtMs() - SystemClock.elapsedRealtime();
            assertEquals(BootReceiver.LAUNCH_DELAYS[i], delay);
        }

        // Firing the first alarm sends ACTION_SCHEDULED_LAUNCH back to the receiver, which opens
        // the app again.
        alarms.fireAlarm(scheduled.get(0));
        awaitFinished();
        assertLaunchedMainActivity();
    }

    @Test
    public void aScheduledLaunchGetsOnlyTheImmediateAttempt() throws Exception {
        deliver(new Intent(app, BootReceiver.class).setAction(BootReceiver.ACTION_SCHEDULED_LAUNCH));
        assertLaunchedMainActivity();
        // Delayed launches are scheduled only for the boot action, so a scheduled launch adds
        // none.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void whenBothStartsFailOneLaunchIsScheduledAfter3s() {
        // Both paths the task tries, the activity start and the foreground-service start, throw
        // here.
        Context failing = new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                throw new SecurityException("no background activity start");
            }

            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new IllegalStateException("no foreground service start");
            }
        };
        // Built by hand because the task runs directly on this thread instead of through a
        // broadcast; its shadow future still records the finish.
        BroadcastReceiver.PendingResult pendingResult = new BroadcastReceiver.PendingResult(
                0, null, null, BroadcastReceiver.PendingResult.TYPE_UNREGISTERED, false, false, null, 0, 0);
        new DispatchTask(new BootReceiver(), failing, BootReceiver.ACTION_SCHEDULED_LAUNCH, pendingResult).run();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The fallback delay is 3000 ms, which is none of the LAUNCH_DELAYS values.
        assertEquals(3000L, scheduled.get(0).getTriggerAtMs() - SystemClock.elapsedRealtime());
        // The broadcast is finished even when both starts fail.
        assertTrue(shadowOf(pendingResult).getFuture().isDone());
    }

    @Test
    public void withAutostartOffNothingStartsAndTheBroadcastIsStillFinished() throws Exception {
        // Same file and key that isLaunchEnabled reads; commit makes the write visible before the
        // broadcast arrives.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("flutter.lumax_autostart", false).commit();
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Nothing started and nothing scheduled, yet deliver returned, so the pending result was
        // still finished.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theBootLaunchServiceGoesToTheForegroundOpensTheAppAndStops() {
        Intent intent = new Intent(app, BootLaunchService.class).setAction("com.lumaxtv.lumax_tv.action.BOOT_LAUNCH");
        // create and then startCommand with flags 0 and start id 1 run onStartCommand once, as a
        // system start would.
        BootLaunchService service = Robolectric.buildService(BootLaunchService.class, intent).create().startCommand(0, 1).get();

        ShadowService shadow = shadowOf(service);
        assertEquals(BootLaunchService.NOTIFICATION_ID, shadow.getLastForegroundNotificationId());
        String channel = shadow.getLastForegroundNotification().getChannelId();
        // The channel must exist for the notification to show on API 26 and up.
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannel(channel) != null);
        assertLaunchedMainActivity();
        // stopSelf ran, so the service does not stay in the foreground.
        assertTrue(shadow.isStoppedBySelf());
    }
}
