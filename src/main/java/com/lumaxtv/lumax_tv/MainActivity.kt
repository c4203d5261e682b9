/*
 * Hosts the Flutter UI and wires three method channels, each to a SystemChannelHandler with its
 * own mode number 0, 1 or 2, plus an event channel that streams volume changes. The companion
 * holds the channel names and helpers used by other classes. buildVolumeInfo feeds both this
 * activity and Utils.currentVolume, and macAddressFromBytes formats hardware addresses through
 * ValueMapper. getPermissionStatus reports the three boot-related grants.
 */
package com.lumaxtv.lumax_tv

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.PowerManager
import app.device.SystemChannelHandler
import app.device.ValueMapper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.videoplayer.LumaxExoPlayerFactory
import volume.VolumeStreamHandler

class MainActivity : FlutterActivity() {

    /** The volume method channel; SystemChannelHandler tells it of each volume change it makes. */
    var volumeChannel: MethodChannel? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // super runs first so the embedding sets up the engine before the channels here share its
        // messenger.
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        MethodChannel(messenger, DEVICE_CHANNEL).setMethodCallHandler(SystemChannelHandler(this, 0))
        val volume = MethodChannel(messenger, VOLUME_CHANNEL)
        volume.setMethodCallHandler(SystemChannelHandler(this, 1))
        // The mode-1 handler pushes onVolumeChanged back to Dart on this same channel. The field
        // stays null until the engine is configured.
        volumeChannel = volume
        MethodChannel(messenger, BOOT_CHANNEL).setMethodCallHandler(SystemChannelHandler(this, 2))
        val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        EventChannel(messenger, VOLUME_EVENTS_CHANNEL).setStreamHandler(VolumeStreamHandler(this, audio))
    }

    /** A TV by UI mode or by the leanback feature, as the player tells it. */
    fun isTelevision(): Boolean = LumaxExoPlayerFactory.isTelevision(this)

    /** Whether each thing that requestBootPermissions asks for is already given. */
    fun getPermissionStatus(): Map<String, Boolean> {
        // Before Android 13, posting notifications is not a runtime permission, so it counts as
        // given.
        val notifications = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // Below API 34, full-screen intents need no user grant, so the value is true there.
        val fullScreenIntent = Build.VERSION.SDK_INT < 34 ||
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).canUseFullScreenIntent()
        return mapOf(
            "notifications" to notifications,
            "ignoringBatteryOptimizations" to powerManager.isIgnoringBatteryOptimizations(packageName),
            "fullScreenIntent" to fullScreenIntent,
        )
    }

    companion object {
        /** The request code of the permission request that requestBootPermissions makes. */
        const val REQUEST_CODE = 9001

        const val DEVICE_CHANNEL = "lumax/device"
        const val VOLUME_CHANNEL = "lumax/volume"
        const val BOOT_CHANNEL = "lumax/boot"
        const val VOLUME_EVENTS_CHANNEL = "lumax/volume_events"

        /**
         * matches needs the whole string to fit, so lowercase digits, dashes or a seventh pair all
         * fail.
         */
        private val MAC_ADDRESS = Regex("([0-9A-F]{2}:){5}[0-9A-F]{2}")

        /** Colon-separated uppercase hex pairs; an empty string when there is no address. */
        fun macAddressFromBytes(bytes: ByteArray?): String {
            if (bytes == null || bytes.isEmpty()) return ""
            // Mode 0 maps one byte to two uppercase hex digits, e.g. 10 to 0A and -1 to FF, so the
            // bytes {10, -1} give "0A:FF".
            val hex = ValueMapper(0)
            return bytes.joinToString(":") { hex.invoke(it) as String }
        }

        fun isValidMacAddress(text: String): Boolean = MAC_ADDRESS.matches(text)

        /**
         * Compares the build's manufacturer name without regard to case.
         */
        fun isAmazonDevice(): Boolean = Build.MANUFACTURER.equals("Amazon", ignoreCase = true)

        /**
         * Both numbers come from STREAM_MUSIC. Channel replies, onVolumeChanged pushes and the
         * event stream all use this map's shape.
         */
        fun buildVolumeInfo(audioManager: AudioManager): Map<String, Int> = mapOf(
            "volume" to audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
            "maxVolume" to audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
        )
    }
}
