/*
 * Exercises MainActivity's Flutter channels through the engine's DartExecutor, which hands back
 * each reply and records each call sent to Dart. It covers the device identity map and its tv,
 * tablet and mobile classes, volume reads and adjustments, network types, and the boot channel's
 * status, request and autostart methods. It also checks that each channel answers only its own
 * methods, and how the volume event stream passes between listeners.
 */
package com.lumaxtv.lumax_tv;

import static com.lumaxtv.lumax_tv.MainActivity.BOOT_CHANNEL;
import static com.lumaxtv.lumax_tv.MainActivity.DEVICE_CHANNEL;
import static com.lumaxtv.lumax_tv.MainActivity.VOLUME_CHANNEL;
import static com.lumaxtv.lumax_tv.MainActivity.VOLUME_EVENTS_CHANNEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private DartExecutor dart;
    private AudioManager audio;

    @Before
    public void start() {
        // setup drives the activity to resumed, so the engine and its channels exist before each
        // test calls them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        audio = activity.getSystemService(AudioManager.class);
    }

    private Object call(String channel, String method, Object arguments) {
        DartExecutor.Reply reply = dart.invokeMethod(channel, method, arguments);
        // Each call here must reach a handler; notImplemented would mean the method went to a
        // channel that doesn't serve it.
        assertFalse(reply.notImplemented);
        return reply.value;
    }

    private Object identity(String key) {
        return ((Map<?, ?>) call(DEVICE_CHANNEL, "getDeviceIdentity", null)).get(key);
    }

    @Test
    public void deviceIdentityHoldsEveryKey() {
        Map<?, ?> identity = (Map<?, ?>) call(DEVICE_CHANNEL, "getDeviceIdentity", null);
        // The exact key set is compared, so adding or dropping a key fails here.
        assertEquals(Set.of("mac", "androidId", "isTv", "deviceClass", "hasTouch", "screenWidthDp",
                "screenHeightDp", "smallestWidthDp", "sdkInt", "manufacturer", "model", "release",
                "totalRamMb", "isFireTv", "buildVariant"), identity.keySet());
        // The default test screen is 320 dp wide and is classed as mobile.
        assertEquals("mobile", identity.get("deviceClass"));
        assertEquals(320, identity.get("screenWidthDp"));
    }

    @Test
    public void aTelevisionIsTv() {
        // Only the UI mode changes, yet both isTv and deviceClass follow it.
        shadowOf(activity.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertEquals(true, identity("isTv"));
        assertEquals("tv", identity("deviceClass"));
    }

    /**
     * A landscape 1280 by 800 dp mdpi screen is classed tv while isTv stays false, so deviceClass
     * also weighs screen size and density.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void aWideLowDensityDisplayCountsAsTv() {
        assertEquals(false, identity("isTv"));
        assertEquals("tv", identity("deviceClass"));
    }

    /**
     * Smallest width 600 dp plus a large screen layout makes a tablet; the next test shows the
     * width alone is not enough.
     */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp-large")
    public void aLargeLayoutOfSmallestWidth600IsATablet() {
        assertEquals("tablet", identity("deviceClass"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp-normal")
    public void smallestWidth600WithoutALargeLayoutIsMobile() {
        assertEquals("mobile", identity("deviceClass"));
    }

    @Test
    public void getVolumeRepliesWithTheMusicStream() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        // The music stream's maximum in this environment is 15.
        assertEquals(Map.of("volume", 6, "maxVolume", 15), call(VOLUME_CHANNEL, "getVolume", null));
    }

    @Test
    public void adjustVolumeClampsTellsTheVolumeChannelThenReplies() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 14, 0);
        // 14 plus 3 is clamped to the maximum of 15.
        Object reply = call(VOLUME_CHANNEL, "adjustVolume", Map.of("delta", 3));
        assertEquals(Map.of("volume", 15, "maxVolume", 15), reply);
        // After clamping, the handler sends onVolumeChanged on the volume channel with the same
        // map it replies with.
        Map.Entry<String, Object> sent = dart.sent.get(dart.sent.size() - 1);
        assertEquals(VOLUME_CHANNEL, sent.getKey());
        assertEquals("onVolumeChanged", ((MethodCall) sent.getValue()).method);
        assertEquals(reply, ((MethodCall) sent.getValue()).arguments);

        // 15 minus 20 clamps to 0.
        assertEquals(0, ((Map<?, ?>) call(VOLUME_CHANNEL, "adjustVolume", Map.of("delta", -20))).get("volume"));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        // With no arguments the delta counts as 0, so the volume stays at 6.
        assertEquals(6, ((Map<?, ?>) call(VOLUME_CHANNEL, "adjustVolume", null)).get("volume"));
    }

    /**
     * Swaps the active network's capabilities for the given transports and downstream bandwidth,
     * then asks the volume channel for the type.
     */
    private String networkTypeWith(int kbps, int... transports) {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) {
            shadowOf(capabilities).addTransportType(transport);
        }
        shadowOf(capabilities).setLinkDownstreamBandwidthKbps(kbps);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        return (String) call(VOLUME_CHANNEL, "getNetworkType", null);
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        // Ethernet wins over Wi-Fi, even at 100 kbps.
        assertEquals("ethernet", networkTypeWith(100, NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_ETHERNET));
        // Wi-Fi at 2500 kbps is weak, yet 0 kbps gives plain wifi, so a zero reading is not
        // treated as weak.
        assertEquals("weak_wifi", networkTypeWith(2500, NetworkCapabilities.TRANSPORT_WIFI));
        assertEquals("wifi", networkTypeWith(0, NetworkCapabilities.TRANSPORT_WIFI));
        // Cellular is slow up to 1500 kbps and mobile from 1501.
        assertEquals("slow", networkTypeWith(1500, NetworkCapabilities.TRANSPORT_CELLULAR));
        assertEquals("mobile", networkTypeWith(1501, NetworkCapabilities.TRANSPORT_CELLULAR));
        // A transport outside the handled ones is unknown; with no active network at all the
        // answer is none.
        assertEquals("unknown", networkTypeWith(0, NetworkCapabilities.TRANSPORT_BLUETOOTH));
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("none", call(VOLUME_CHANNEL, "getNetworkType", null));
    }

    private void grantBootPermissions() {
        // Grants notifications and the battery exemption only, so the full-screen status stays
        // false.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
    }

    @Test
    public void bootPermissionStatusTellsWhatIsGiven() {
        grantBootPermissions();
        assertEquals(Map.of("notifications", true, "ignoringBatteryOptimizations", true, "fullScreenIntent", false),
                call(BOOT_CHANNEL, "getBootPermissionStatus", null));
    }

    @Test
    public void setAutoStartEnabledWritesTheFlagThatBootReads() {
        SharedPreferences preferences = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        // Disabling writes false where BootReceiver reads it. With no arguments the flag goes back
        // to true.
        call(BOOT_CHANNEL, "setAutoStartEnabled", Map.of("enabled", false));
        assertFalse(preferences.getBoolean("flutter.lumax_autostart", true));
        assertFalse(BootReceiver.isLaunchEnabled(activity));
        call(BOOT_CHANNEL, "setAutoStartEnabled", null);
        assertTrue(preferences.getBoolean("flutter.lumax_autostart", false));
    }

    @Test
    public void requestBootPermissionsOpensWhatIsStillNeeded() {
        // With nothing granted, the call requests the notification permission and opens three
        // screens in order: battery optimization, full-screen intent, then a manufacturer
        // autostart screen.
        Object status = call(BOOT_CHANNEL, "requestBootPermissions", null);

        // Robolectric hands back the started activities newest first.
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                shadow.getNextStartedActivity().getComponent());
        assertEquals(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, shadow.getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadow.getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(MainActivity.REQUEST_CODE, shadow.getLastRequestedPermission().requestCode);
        // The reply is the status at call time, which equals getPermissionStatus because nothing
        // changed in between.
        assertEquals(activity.getPermissionStatus(), status);
    }

    @Test
    public void requestBootPermissionsSkipsWhatIsGivenAndOpensTheFirstVendorScreenThatStarts() {
        grantBootPermissions();
        ComponentName huawei = new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        // Only this manufacturer screen is registered, so starting the other candidates throws and
        // they are skipped.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(huawei);
        // Starting a screen that isn't installed throws, as on a device.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With both grants given and openManufacturerSettings false, nothing is requested and
        // nothing is opened.
        call(BOOT_CHANNEL, "requestBootPermissions", Map.of("openManufacturerSettings", false));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Without the option, manufacturer screens are tried until one starts; only the registered
        // one opens and nothing follows it.
        call(BOOT_CHANNEL, "requestBootPermissions", null);
        assertEquals(huawei, shadowOf(activity).getNextStartedActivity().getComponent());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aChannelAnswersNotImplementedToAnotherModesMethod() {
        // Each handler serves only its own mode's methods, so a method of another mode answers
        // notImplemented.
        assertTrue(dart.invokeMethod(DEVICE_CHANNEL, "getVolume", null).notImplemented);
        assertTrue(dart.invokeMethod(VOLUME_CHANNEL, "getDeviceIdentity", null).notImplemented);
        assertTrue(dart.invokeMethod(BOOT_CHANNEL, "getNetworkType", null).notImplemented);
    }

    private void volumeChangedBroadcast() {
        // The volume stream handler reacts to this broadcast; idle delivers it.
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void volumeEventsGoToTheLatestListenerUntilCancelled() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        // fetchInitialVolume true sends the current volume at once: 4 of 15.
        List<Object> first = dart.listen(VOLUME_EVENTS_CHANNEL, Map.of("fetchInitialVolume", true));
        assertEquals(List.of(Map.of("volume", 4, "maxVolume", 15)), first);
        volumeChangedBroadcast();
        // One broadcast adds one event.
        assertEquals(2, first.size());

        // A second listen replaces the first. Without fetchInitialVolume it starts empty, and
        // later events reach only the new list.
        List<Object> second = dart.listen(VOLUME_EVENTS_CHANNEL, null);
        assertEquals(List.of(), second);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        volumeChangedBroadcast();
        assertEquals(2, first.size());
        assertEquals(List.of(Map.of("volume", 5, "maxVolume", 15)), second);

        // After cancel, broadcasts send nothing more.
        dart.cancel(VOLUME_EVENTS_CHANNEL, null);
        volumeChangedBroadcast();
        assertEquals(1, second.size());
    }
}
