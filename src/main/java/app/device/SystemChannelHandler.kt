/*
 * Answers Flutter method-channel calls in one of three groups, picked by the mode given at
 * construction. Mode 0 builds a device profile map. Mode 1 reads and changes the music volume and
 * classifies the active network. Any other mode stores the autostart flag and walks the user
 * through boot-related permission screens. Each call is routed first by mode, then by method name,
 * and unknown names get notImplemented. The handler reads everything through the activity's system
 * services and uses MainActivity's companion helpers to format MACs, build volume maps and detect
 * the vendor.
 */
package app.device

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.lumaxtv.lumax_tv.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Collections

/**
 * mode is fixed for the life of the instance, so the same class can serve several channels, each
 * answering a different set of method names.
 */
class SystemChannelHandler(val activity: MainActivity, val mode: Int) : MethodChannel.MethodCallHandler {

    /**
     * The outer when picks the group from mode, and the inner when matches the method name inside
     * that group only, so a name from another group falls through to notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (mode) {
            0 -> when (call.method) {
                "getDeviceIdentity" -> {
                        // These two snapshots feed screenWidthDp, screenHeightDp and
                        // smallestWidthDp in the reply; the device-class block below reads its own
                        // copies.
                        val dm = activity.resources.displayMetrics
                        val cfg = activity.resources.configuration

                        // WiFi / Ethernet MAC
                        val mac = run {
                            // The first stage tries these names in order, and the first interface
                            // that is up, not loopback and has a non-empty formatted address wins;
                            // if eth0 is down, for example, wlan0 is used.
                            val names = listOf("eth0", "wlan0", "en0", "en1")
                            for (name in names) {
                                try {
                                    // getByName returns null for an absent interface, which is
                                    // skipped; any exception is swallowed per name, so one failing
                                    // interface does not stop the search.
                                    val iface = java.net.NetworkInterface.getByName(name) ?: continue
                                    if (iface.isUp && !iface.isLoopback) {
                                        val m = MainActivity.macAddressFromBytes(iface.hardwareAddress)
                                        if (m.isNotEmpty()) return@run m
                                    }
                                } catch (e: Exception) { }
                            }
                            // The second stage scans every interface in enumeration order with the
                            // same up and non-loopback filter, for devices whose interface names
                            // differ from the list above.
                            try {
                                val ifaces = Collections.list(java.net.NetworkInterface.getNetworkInterfaces())
                                for (iface in ifaces) {
                                    if (iface.isLoopback || !iface.isUp) continue
                                    val m = MainActivity.macAddressFromBytes(iface.hardwareAddress)
                                    if (m.isNotEmpty()) return@run m
                                }
                            } catch (e: Exception) { }
                            // The last stage reads the kernel's sysfs address files, trimmed and
                            // uppercased, and accepts a value only if isValidMacAddress approves
                            // it; if all three stages fail, the result is "UNKNOWN".
                            val sysPaths = listOf("/sys/class/net/eth0/address", "/sys/class/net/wlan0/address")
                            for (path in sysPaths) {
                                try {
                                    val addr = java.io.File(path).readText().trim().uppercase()
                                    if (MainActivity.isValidMacAddress(addr)) return@run addr
                                } catch (e: Exception) { }
                            }
                            "UNKNOWN"
                        }

                        // Android ID
                        @Suppress("HardwareIds")
                        val androidId = Settings.Secure.getString(
                            activity.contentResolver,
                            Settings.Secure.ANDROID_ID
                        ) ?: ""

                        // Определение класса устройства (tv / tablet / mobile)
                        val isTv = activity.isTelevision()
                        // A device the activity reports as a television is "tv". Otherwise a
                        // device with no touchscreen and a smallest width of at least 500 dp is
                        // also "tv". Everything else goes through the size checks below.
                        val deviceClass: String = if (activity.isTelevision()) {
                            "tv"
                        } else {
                            val cfgNow = activity.resources.configuration
                            val smallestDp = cfgNow.smallestScreenWidthDp
                            val hasTouch = activity.packageManager.hasSystemFeature("android.hardware.touchscreen")
                            // This branch runs when a touchscreen exists or the smallest width is
                            // under 500 dp; even then a wide, low-density screen can still be
                            // classed as "tv".
                            if (hasTouch || smallestDp < 500) {
                                val dm = activity.resources.displayMetrics
                                // dp is pixels divided by density, truncated. For example,
                                // 1920x1080 px at density 1.5 gives 1280x720 dp, which passes both
                                // tests and yields "tv". A 1080x2400 phone at 2.75 gives 392 dp
                                // wide and fails both.
                                val w = (dm.widthPixels  / dm.density).toInt()
                                val h = (dm.heightPixels / dm.density).toInt()
                                val density = dm.density
                                if ((w >= 960 && w > h && density <= 2.0f) ||
                                    (w >= 1280 && h >= 720 && density <= 1.8f)) {
                                    "tv"
                                } else {
                                    // The mask keeps only the size bucket of screenLayout;
                                    // "tablet" needs both a large-or-bigger bucket and at least
                                    // 600 dp smallest width, otherwise "mobile".
                                    val size = cfgNow.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
                                    if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE && smallestDp >= 600) {
                                        "tablet"
                                    } else {
                                        "mobile"
                                    }
                                }
                            } else {
                                "tv"
                            }
                        }
                        // This is the same touchscreen feature queried in the class logic,
                        // reported on its own so Dart can tell touch input apart from the class.
                        val hasTouch = activity.packageManager.hasSystemFeature(
                            android.content.pm.PackageManager.FEATURE_TOUCHSCREEN
                        )

                        // These values use the metrics captured at the top of the branch and
                        // truncate the same way, e.g. 720 px at density 2.0 gives 360 dp.
                        val screenWidthDp  = (dm.widthPixels  / dm.density).toInt()
                        val screenHeightDp = (dm.heightPixels / dm.density).toInt()

                        // Технические данные устройства
                        val smallestWidthDp = cfg.smallestScreenWidthDp
                        // These are static build constants and need no context or permission.
                        val sdkLevel = android.os.Build.VERSION.SDK_INT
                        val deviceManufacturer = android.os.Build.MANUFACTURER
                        val deviceModel = android.os.Build.MODEL
                        val androidRelease = android.os.Build.VERSION.RELEASE

                        // totalMem is filled in by getMemoryInfo and must be read after that call.
                        val actManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
                        val memInfo = android.app.ActivityManager.MemoryInfo()
                        actManager.getMemoryInfo(memInfo)
                        // totalMem is in bytes, and dividing by 1048576 (2^20) gives whole MiB,
                        // e.g. 4294967296 bytes becomes 4096.
                        val totalRamMb = (memInfo.totalMem / 1048576).toInt()

                        // The vendor check from MainActivity is reported under its own key,
                        // separate from deviceClass.
                        val isFireTv = MainActivity.isAmazonDevice()

                        // All values are strings, ints or booleans, so the standard codec can
                        // carry the map. androidId is sent as an empty string when Settings
                        // returns null, and buildVariant is always the literal "play".
                        result.success(mapOf(
                            "mac"               to mac,
                            "androidId"         to androidId,
                            "isTv"              to isTv,
                            "deviceClass"       to deviceClass,
                            "hasTouch"          to hasTouch,
                            "screenWidthDp"     to screenWidthDp,
                            "screenHeightDp"    to screenHeightDp,
                            "smallestWidthDp"   to smallestWidthDp,
                            "sdkInt"            to sdkLevel,
                            "manufacturer"      to deviceManufacturer,
                            "model"             to deviceModel,
                            "release"           to androidRelease,
                            "totalRamMb"        to totalRamMb,
                            "isFireTv"          to isFireTv,
                            "buildVariant"      to "play",
                        ))
                    }
                else -> result.notImplemented()
            }
            1 -> when (call.method) {
                "getVolume" -> {
                    // Reports the current volume map without changing anything.
                    val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    result.success(MainActivity.buildVolumeInfo(audio))
                }
                "adjustVolume" -> {
                    // A missing delta counts as 0, so the call then just re-reports the level;
                    // flag 0 to setStreamVolume shows no system volume UI.
                    val delta = call.argument<Int>("delta") ?: 0
                    val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val maxVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    val current = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
                    // The result is clamped to the stream's range, e.g. current 14, max 15 and
                    // delta +5 give 15, while delta -20 gives 0.
                    val newVol = (current + delta).coerceIn(0, maxVol)
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0)
                    // Both maps are built after the set, so the pushed onVolumeChanged event and
                    // the reply both carry the new level; the event is skipped if volumeChannel is
                    // null.
                    activity.volumeChannel?.invokeMethod("onVolumeChanged", MainActivity.buildVolumeInfo(audio))
                    result.success(MainActivity.buildVolumeInfo(audio))
                }
                "getNetworkType" -> {
                    // With no active network the type is "none"; missing capabilities give
                    // "unknown".
                    val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val active = cm.activeNetwork
                    val type = if (active == null) "none" else {
                        val caps = cm.getNetworkCapabilities(active)
                        when {
                            caps == null -> "unknown"
                            // Ethernet is tested first, so a network carrying several transports
                            // is reported by the first match in this order.
                            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                                // The bandwidth is in kbps, and the range starts at 1 so an
                                // unreported 0 is not called weak; 2000 gives "weak_wifi" and 2501
                                // gives "wifi".
                                val kbps = caps.linkDownstreamBandwidthKbps
                                if (kbps in 1..2500) "weak_wifi" else "wifi"
                            }
                            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                                // The cellular cut-off is lower: 1500 kbps gives "slow", and 1501
                                // or 0 gives "mobile".
                                val kbps = caps.linkDownstreamBandwidthKbps
                                if (kbps in 1..1500) "slow" else "mobile"
                            }
                            else -> "unknown"
                        }
                    }
                    result.success(type)
                }
                else -> result.notImplemented()
            }
            else -> when (call.method) {
                "getBootPermissionStatus" -> {
                    // Returns whatever status object the activity builds, unchanged.
                    result.success(activity.getPermissionStatus())
                }
                "setAutoStartEnabled" -> {
                    // A missing argument means enable. The "flutter." prefix and this file name
                    // match what the Flutter shared_preferences plugin reads on Android, so Dart
                    // sees the flag. apply writes in the background.
                    val enabled = call.argument<Boolean>("enabled") ?: true
                    val prefs = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                    prefs.edit().putBoolean("flutter.lumax_autostart", enabled).apply()
                    result.success(null)
                }
                "requestBootPermissions" -> {
                    // The steps below run in order and can open several system screens in one
                    // call; none is awaited, so the final reply shows the status before the user
                    // has answered any of them.
                    val openSettings = call.argument<Boolean>("openManufacturerSettings") ?: true

                    // 1. POST_NOTIFICATIONS для Android 13+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The grant result comes back later through the activity's permission
                        // callback under REQUEST_CODE, not here.
                        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                            != PackageManager.PERMISSION_GRANTED) {
                            activity.requestPermissions(
                                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                                MainActivity.REQUEST_CODE
                            )
                        }
                    }

                    // 2. Игнор батарейной оптимизации
                    val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                    // The exemption screen opens only when the app is not already exempt, and a
                    // failed launch is ignored so the later steps still run.
                    if (!pm.isIgnoringBatteryOptimizations(activity.packageName)) {
                        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                        intent.data = Uri.parse("package:" + activity.packageName)
                        try {
                            activity.startActivity(intent)
                        } catch (e: Exception) { }
                    }

                    // 3. Разрешение на полноэкранный интент (Android 14+)
                    if (Build.VERSION.SDK_INT >= 34) {
                        val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                        // canUseFullScreenIntent exists only from API 34, which the outer check
                        // already guarantees.
                        if (Build.VERSION.SDK_INT >= 34 && !nm.canUseFullScreenIntent()) {
                            val intent = Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT).apply {
                                data = Uri.parse("package:" + activity.packageName)
                            }
                            try {
                                activity.startActivity(intent)
                            } catch (e: Exception) { }
                        }
                    }

                    // 4. Вендорные настройки автозапуска: открывается первая доступная
                    if (openSettings) {
                        // The candidates are tried in list order, and the loop stops after the
                        // first one that resolves and starts; a failed start moves on to the next.
                        val vendorTargets = listOf(
                            // Xiaomi MIUI Autostart
                            ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                            // Huawei Startup Manager
                            ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                            // Oppo ColorOS Startup
                            ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                            ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
                            // Vivo / iQOO background startup
                            ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                            ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
                        )
                        for (target in vendorTargets) {
                            val intent = Intent().setComponent(target)
                            // resolveActivity returns null when no installed activity matches the
                            // component, so absent vendor screens are skipped without a launch
                            // attempt.
                            if (intent.resolveActivity(activity.packageManager) != null) {
                                try {
                                    activity.startActivity(intent)
                                    break
                                } catch (e: Exception) { }
                            }
                        }
                    }

                    // Same status call as getBootPermissionStatus, taken right after the screens
                    // are launched.
                    result.success(activity.getPermissionStatus())
                }
                else -> result.notImplemented()
            }
        }
    }
}
