package io.flutter.plugins.videoplayer;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

/**
 * Builds the ExoPlayer instance with device-dependent tuning:
 *
 * <ul>
 *   <li>Detects emulators and low-RAM devices and caps stream quality on them.
 *   <li>Tunes the load control / bandwidth estimate per device tier (emulator, low-RAM, normal,
 *       hardware-4K-capable).
 *   <li>Installs a renderers factory with FFmpeg fallback renderers.
 * </ul>
 */
@UnstableApi
public final class LumaxExoPlayerFactory {

  private LumaxExoPlayerFactory() {}

  /** Three buffering tiers, selected by device class. */
  public enum BufferProfile {
    /** Emulator / low-RAM devices. */
    TIGHT,
    /** Devices without hardware 4K decode. */
    MEDIUM,
    /** Devices with hardware 4K decode. */
    FULL
  }

  /**
   * Builds a fully-tuned ExoPlayer.
   *
   * @param context the context.
   * @param trackSelector the track selector (its parameters are tuned here).
   * @param mediaSourceFactory the media source factory for the player.
   * @return a configured ExoPlayer ready to receive MediaItems.
   */
  @NonNull
  public static ExoPlayer create(
      @NonNull Context context,
      @NonNull DefaultTrackSelector trackSelector,
      @NonNull MediaSource.Factory mediaSourceFactory) {

    final boolean emulator = isEmulator();
    final boolean lowRam = isLowRam(context);
    final boolean android_tv = isTelevision(context);
    // Emulators and low-RAM devices never run the codec probe, so hw4k is always false for them.
    final boolean hw4k =
        !emulator && !lowRam && LumaxCodecCapabilities.supportsHardware4k();

    // ---- 1. Stream-quality track selection (per tier) -----------------------------------
    if (emulator) {
      trackSelector.setParameters(
          trackSelector
              .buildUponParameters()
              .setMaxVideoSize(1280, 720)
              .setMaxVideoBitrate(6_000_000)
              .setForceHighestSupportedBitrate(false)
              .build());
    } else if (lowRam) {
      trackSelector.setParameters(
          trackSelector
              .buildUponParameters()
              .setMaxVideoSize(960, 540)
              .setMaxVideoBitrate(1_800_000)
              .setForceHighestSupportedBitrate(false)
              .build());
    } else if (hw4k) {
      // Capable 4K hardware: allow renditions up to 8K.
      trackSelector.setParameters(
          trackSelector
              .buildUponParameters()
              .setMaxVideoSize(7680, 4320)
              .setMaxVideoBitrate(80_000_000)
              .setForceHighestSupportedBitrate(false)
              .build());
    } else {
      // Normal device: cap at 1080p.
      trackSelector.setParameters(
          trackSelector
              .buildUponParameters()
              .setMaxVideoSize(1920, 1080)
              .setMaxVideoBitrate(12_000_000)
              .setForceHighestSupportedBitrate(false)
              .build());
    }

    // ---- 2. Renderers factory: fallback decoders for maximum compatibility --------------
    final LumaxRenderersFactory renderersFactory = new LumaxRenderersFactory(context, emulator);

    // ---- 3. Load control (buffer tuning per tier) ----------------------------------------
    final BufferProfile profile;
    // Tiers are picked in the same order as step 1, so buffer profile and track caps always agree:
    // TIGHT with the 720p or 540p caps, FULL with the 8K cap.
    final long initialBitrateEstimate; // starting bandwidth guess → which rendition is picked first.
    if (emulator || lowRam) {
      profile = BufferProfile.TIGHT;
      initialBitrateEstimate = 2_500_000L;
    } else if (hw4k) {
      profile = BufferProfile.FULL;
      initialBitrateEstimate = 20_000_000L;
    } else {
      profile = BufferProfile.MEDIUM;
      initialBitrateEstimate = 8_000_000L;
    }

    // TV only changes the load control. The track caps and the initial bitrate estimate ignore it.
    final LoadControl loadControl = createLoadControl(profile, android_tv);

    // ---- 4. bandwidth meter seeded with the initial estimate ------------------------------
    final DefaultBandwidthMeter bandwidthMeter =
        new DefaultBandwidthMeter.Builder(context)
            .setInitialBitrateEstimate(initialBitrateEstimate)
            .build();

    // ---- 5. Assemble the player ---------------------------------------------------------
    return new ExoPlayer.Builder(context, renderersFactory)
        .setTrackSelector(trackSelector)
        .setMediaSourceFactory(mediaSourceFactory)
        .setLoadControl(loadControl)
        .setBandwidthMeter(bandwidthMeter)
        .build();
  }

  /** Returns the LoadControl for the given buffer profile. */
  public static LoadControl createLoadControl(BufferProfile profile, boolean android_tv) {
    // Arguments are minBuffer, maxBuffer, bufferForPlayback and bufferForPlaybackAfterRebuffer.
    // DefaultLoadControl rejects playback values above minBuffer or a maxBuffer below it, and
    // every tier keeps that, e.g. TIGHT 350 and 700 ≤ 800. Time thresholds take priority over the
    // byte target.
    switch (profile) {
      case TIGHT:
        return new DefaultLoadControl.Builder()
            .setBufferDurationsMs(800, (android_tv) ? 14_000 : 8_000, 350, 700)
            .setTargetBufferBytes((android_tv) ? 16_777_216 : 6_291_456) // 16MB / 6MB
            .setPrioritizeTimeOverSizeThresholds(true)
            .build();
      case MEDIUM:
        return new DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                (android_tv) ? 2500 : 1000,
                (android_tv) ? 45_000 : 20_000,
                (android_tv) ? 500 : 400,
                (android_tv) ? 1800 : 800)
            .setTargetBufferBytes((android_tv) ? 25_165_824 : 16_777_216) // 24MB / 16MB
            .setPrioritizeTimeOverSizeThresholds(true)
            .build();
      case FULL:
      // Any value not matched above gets FULL's buffers, which are the same with or without TV.
      default:
        return new DefaultLoadControl.Builder()
            .setBufferDurationsMs(1200, 36_000, 400, 900)
            .setTargetBufferBytes(29_360_128) // 28 MB
            .setPrioritizeTimeOverSizeThresholds(true)
            .build();
    }
  }

  /** Detects emulator environments. */
  private static boolean isEmulator() {
    // Any single match marks an emulator. A throw while reading Build fields counts as not an
    // emulator.
    try {
      final String fingerprint = android.os.Build.FINGERPRINT;
      final String model = android.os.Build.MODEL;
      final String product = android.os.Build.PRODUCT;
      final String brand = android.os.Build.BRAND;
      final String device = android.os.Build.DEVICE;
      final String hardware = android.os.Build.HARDWARE;
      if (fingerprint != null
          && (fingerprint.startsWith("generic")
              || fingerprint.startsWith("unknown")
              || fingerprint.contains("emulator")
              || fingerprint.contains("ranchu"))) {
        return true;
      }
      if (model != null && (model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK"))) {
        return true;
      }
      if (product != null && (product.contains("sdk") || product.contains("emulator") || product.contains("google_sdk") || product.contains("vbox"))) {
        return true;
      }
      // A "generic" brand alone is not enough; the device name must also start with "generic".
      if ("generic".equalsIgnoreCase(brand) && device != null && device.startsWith("generic")) {
        return true;
      }
      if (hardware != null && (hardware.contains("goldfish") || hardware.contains("ranchu"))) {
        return true;
      }
    } catch (Throwable ignored) {
    }
    return false;
  }

  /** Detects low-RAM devices (system low-RAM flag or ≤ 1.5 GB total memory). */
  private static boolean isLowRam(Context context) {
    try {
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      if (am != null && am.isLowRamDevice()) {
        return true;
      }
      if (am != null) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 1_610_612_736 bytes = 1.5 × 1024³. A totalMem of 0 is not treated as low RAM.
        am.getMemoryInfo(memoryInfo);
        // <= 1.5GB total
        return memoryInfo.totalMem > 0 && memoryInfo.totalMem <= 1_610_612_736L;
      }
    } catch (Throwable ignored) {
    }
    return false;
  }

  /** Detects Android TV / leanback devices. */
  public static boolean isTelevision(Context context) {
    // Either the TV UI mode or the leanback feature is enough. A throw in the first check still
    // lets the second run.
    try {
      UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
      if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
        return true;
      }
    } catch (Throwable ignored) {
    }
    try {
      return context.getPackageManager().hasSystemFeature("android.software.leanback");
    } catch (Throwable ignored) {
    }
    return false;
  }
}
