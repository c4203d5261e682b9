/*
 * Extends the default renderers factory so that, after the stock audio and video renderers are
 * built, an FFmpeg audio renderer and, optionally, an FFmpeg video renderer are added to the same
 * list. One constructor argument drives both FFmpeg video and decoder fallback. The insertion
 * position sets precedence: in ON mode the FFmpeg renderer goes last, and in PREFER mode it goes
 * just before the last entry. If an FFmpeg renderer fails to build, the error is logged and the
 * list stays as the superclass built it.
 */
package io.flutter.plugins.videoplayer;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.FfmpegAudioRenderer;
import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.FfmpegVideoRenderer;

import java.util.ArrayList;

/**
 * ExoPlayer RenderersFactory that wires in bundled FFmpeg decoders as fallbacks.
 *
 * <p>- FfmpegAudioRenderer: added whenever extension renderers are enabled. - FfmpegVideoRenderer:
 * added only when explicitly allowed (emulators).
 */
@UnstableApi
public final class LumaxRenderersFactory extends DefaultRenderersFactory {

  private static final String TAG = "LumaxRenderersFactory";
  /**
   * Gates both the FFmpeg video renderer and decoder fallback.
   */
  private final boolean allowFfmpegVideo;

  public LumaxRenderersFactory(@NonNull Context context, boolean allowFfmpegVideo) {
    super(context);
    this.allowFfmpegVideo = allowFfmpegVideo;
    // The mode is set to ON here, so the OFF and PREFER branches below matter only if a later call
    // changes it.
    setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    setEnableDecoderFallback(allowFfmpegVideo);
  }

  @Override
  public void buildAudioRenderers(
      @NonNull Context context,
      int extensionRendererMode,
      @NonNull MediaCodecSelector mediaCodecSelector,
      boolean enableDecoderFallback,
      @NonNull AudioSink audioSink,
      @NonNull Handler eventHandler,
      @NonNull AudioRendererEventListener eventListener,
      @NonNull ArrayList<Renderer> out) {
    // Let the library add its renderers first.
    super.buildAudioRenderers(
        context,
        extensionRendererMode,
        mediaCodecSelector,
        enableDecoderFallback,
        audioSink,
        eventHandler,
        eventListener,
        out);

    // In OFF mode, only the superclass renderers remain.
    if (extensionRendererMode == DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF) return;

    // Append FfmpegAudioRenderer, or insert it before the last renderer in PREFER mode.
    int insertIndex =
        extensionRendererMode == DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            ? out.size() - 1
            : out.size();
    // For example, with two renderers from the superclass, ON mode inserts at index 2, the end,
    // while PREFER mode inserts at index 1, ahead of the last one.
    try {
      FfmpegAudioRenderer ffmpegAudio =
          new FfmpegAudioRenderer(eventHandler, eventListener, audioSink);
      out.add(insertIndex, ffmpegAudio);
      Log.i(TAG, "Loaded FfmpegAudioRenderer");
    } catch (Exception e) {
      // After an exception, out holds only what the superclass added.
      Log.e(TAG, "Error instantiating FfmpegAudioRenderer", e);
    }
  }

  @Override
  public void buildVideoRenderers(
      @NonNull Context context,
      int extensionRendererMode,
      @NonNull MediaCodecSelector mediaCodecSelector,
      boolean enableDecoderFallback,
      @NonNull Handler eventHandler,
      @NonNull VideoRendererEventListener eventListener,
      long allowedVideoJoiningTimeMs,
      @NonNull ArrayList<Renderer> out) {
    super.buildVideoRenderers(
        context,
        extensionRendererMode,
        mediaCodecSelector,
        enableDecoderFallback,
        eventHandler,
        eventListener,
        allowedVideoJoiningTimeMs,
        out);

    // Unless FFmpeg video was allowed at construction, video rendering relies solely on the
    // superclass renderers.
    if (!allowFfmpegVideo || extensionRendererMode == DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF) {
      return;
    }
    // Append FfmpegVideoRenderer, or insert it before the last renderer in PREFER mode.
    int insertIndex =
        extensionRendererMode == DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            ? out.size() - 1
            : out.size();
    try {
      FfmpegVideoRenderer ffmpegVideo =
          new FfmpegVideoRenderer(
              allowedVideoJoiningTimeMs,
              eventHandler,
              eventListener,
              50);
      // The index is computed the same way as for audio: the end in ON mode, before the last entry
      // in PREFER mode.
      out.add(insertIndex, ffmpegVideo);
      Log.i(TAG, "Loaded FfmpegVideoRenderer (emulator/fallback)");
    } catch (Exception e) {
      // A failed construction leaves the video renderer list untouched.
      Log.e(TAG, "Error instantiating FfmpegVideoRenderer", e);
    }
  }
}
