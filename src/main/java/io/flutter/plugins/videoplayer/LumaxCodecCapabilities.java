/*
 * Probes the device's MediaCodec list to learn whether any hardware decoder accepts a 3840x2160
 * frame for HEVC, AVC, VP9 or AV1. supportsHardware4k tries the formats in that order, stops at
 * the first hit, and stores the answer in a static so that later calls skip the probe. Each format
 * check walks the regular codecs and drops encoders, software decoders and decoders lacking that
 * type. It then asks the remaining decoders' video capabilities about the size.
 */
package io.flutter.plugins.videoplayer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import androidx.media3.common.util.Log;
import androidx.media3.common.util.UnstableApi;

/**
 * Probes the device's hardware MediaCodec decoders for 4K (3840x2160) capability so the player can
 * decide whether to enable 4K decoding.
 */
@UnstableApi
public final class LumaxCodecCapabilities {

  private static final String TAG = "LumaxCodecCaps";
  private static final int UHD_WIDTH = 3840;
  private static final int UHD_HEIGHT = 2160;

  /**
   * Null until the first probe finishes. Threads that call at the same moment can each run the
   * probe, and the last write is kept.
   */
  private static volatile Boolean cachedHw4k = null;

  private LumaxCodecCapabilities() {}

  /**
   * Returns true if at least one hardware decoder can decode 4K HEVC, AVC, VP9 or AV1. Result is
   * cached.
   */
  public static boolean supportsHardware4k() {
    // Read once into a local so the null check and the return see the same value.
    Boolean cached = cachedHw4k;
    if (cached != null) {
      return cached;
    }
    boolean result = false;
    try {
      if (checkHwDecodeAtSize(MediaFormat.MIMETYPE_VIDEO_HEVC, UHD_WIDTH, UHD_HEIGHT)
          || checkHwDecodeAtSize(MediaFormat.MIMETYPE_VIDEO_AVC, UHD_WIDTH, UHD_HEIGHT)
          || checkHwDecodeAtSize(MediaFormat.MIMETYPE_VIDEO_VP9, UHD_WIDTH, UHD_HEIGHT)
          || checkHwDecodeAtSize(MediaFormat.MIMETYPE_VIDEO_AV1, UHD_WIDTH, UHD_HEIGHT)) {
        result = true;
      }
    } catch (Throwable t) {
      Log.w(TAG, "4K capability probe failed", t);
      // A thrown probe caches false, so it is never retried for the life of the process.
      result = false;
    }
    cachedHw4k = result;
    Log.i(TAG, "Hardware 4K decode supported: " + result);
    return result;
  }

  private static boolean checkHwDecodeAtSize(String mime, int width, int height) {
    try {
      MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
      MediaCodecInfo[] infos = list.getCodecInfos();
      for (MediaCodecInfo info : infos) {
        if (info.isEncoder()) {
          continue;
        }
        if (!isHardwareAccelerated(info)) {
          continue;
        }
        if (!supportsMime(info, mime)) {
          continue;
        }
        try {
          MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mime);
          MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();
          if (videoCaps != null && videoCaps.isSizeSupported(width, height)) {
            return true;
          }
        } catch (Throwable ignored) {
          // Skip decoders whose capability queries fail.
        }
      }
    } catch (Throwable ignored) {
    }
    return false;
  }

  private static boolean isHardwareAccelerated(MediaCodecInfo info) {
    // The platform flag is used only on API 29 and later. Older devices, or a throwing call, fall
    // back to the name patterns below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      try {
        return info.isHardwareAccelerated();
      } catch (Throwable ignored) {
        // Fall through to name-based heuristic.
      }
    }
    // Any codec whose name avoids all four software patterns counts as hardware.
    String name = info.getName().toLowerCase();
    return !name.startsWith("omx.google.")
        && !name.startsWith("c2.android.")
        && !name.contains(".sw.")
        && !name.endsWith(".sw");
  }

  private static boolean supportsMime(MediaCodecInfo info, String mime) {
    for (String supported : info.getSupportedTypes()) {
      if (supported.equalsIgnoreCase(mime)) {
        return true;
      }
    }
    return false;
  }
}
