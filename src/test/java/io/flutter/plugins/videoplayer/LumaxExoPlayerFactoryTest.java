/*
 * Tests how LumaxExoPlayerFactory sets up a player on the Robolectric device: the video size and
 * bitrate caps and starting bandwidth estimate for each device tier, the buffer sizes of each
 * load-control profile, and the renderer list from LumaxRenderersFactory. Device traits come from
 * Robolectric shadows: UI mode, the low-RAM flag, the build fingerprint and registered codecs.
 * LumaxCodecCapabilities' cached hardware-4K answer is cleared before each test so each test
 * probes the codecs it registers itself.
 */
package io.flutter.plugins.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import io.flutter.plugins.videoplayer.LumaxExoPlayerFactory.BufferProfile;
import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.FfmpegAudioRenderer;
import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.FfmpegVideoRenderer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class LumaxExoPlayerFactoryTest {
    private Context context;

    /** Reads the estimate of the bandwidth meter that the player hands to its track selector. */
    static final class InspectableTrackSelector extends DefaultTrackSelector {
        /**
         * Zero until the player calls init; then the meter's estimate at that moment, before any
         * transfer, which the tests compare with the tier's starting value.
         */
        long estimate;

        InspectableTrackSelector(Context context) {
            super(context);
        }

        @Override
        public void init(InvalidationListener listener, androidx.media3.exoplayer.upstream.BandwidthMeter bandwidthMeter) {
            super.init(listener, bandwidthMeter);
            estimate = bandwidthMeter.getBitrateEstimate();
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The probe's answer is kept for the process; each test starts unprobed.
        Field cached = LumaxCodecCapabilities.class.getDeclaredField("cachedHw4k");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /**
     * Builds a real player through the factory so the factory applies its caps to this selector
     * and hands it the bandwidth meter, then compares the selector's parameters and recorded
     * estimate with the expected tier; releasing the player keeps its playback thread from
     * outliving the test.
     */
    private void assertTier(int maxWidth, int maxHeight, int maxBitrate, long initialEstimate) {
        InspectableTrackSelector selector = new InspectableTrackSelector(context);
        ExoPlayer player = LumaxExoPlayerFactory.create(context, selector, new DefaultMediaSourceFactory(context));
        TrackSelectionParameters parameters = selector.getParameters();
        assertEquals(maxWidth, parameters.maxVideoWidth);
        assertEquals(maxHeight, parameters.maxVideoHeight);
        assertEquals(maxBitrate, parameters.maxVideoBitrate);
        assertEquals(initialEstimate, selector.estimate);
        player.release();
    }

    /**
     * Registers a VP9 codec at profile 0, level 5.1 with Robolectric's codec list; width and
     * height set the format's size, and encoder and hardware set the flags the 4K probe is
     * expected to filter on.
     */
    private static void addVp9Decoder(String name, boolean encoder, boolean hardware, int width, int height) {
        MediaCodecInfo.CodecProfileLevel level51 = new MediaCodecInfo.CodecProfileLevel();
        level51.profile = MediaCodecInfo.CodecProfileLevel.VP9Profile0;
        level51.level = MediaCodecInfo.CodecProfileLevel.VP9Level51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setIsEncoder(encoder)
                .setIsHardwareAccelerated(hardware)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_VP9, width, height))
                        .setIsEncoder(encoder)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level51})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
    }

    @Test
    public void aNormalDeviceIsCappedAt1080p() {
        // With no shadows changed and no codecs registered, the device gets 1920x1080, a 12 Mbps
        // cap and an 8 Mbps starting estimate.
        assertTier(1920, 1080, 12_000_000, 8_000_000L);
    }

    @Test
    public void aTelevisionKeepsItsTierCaps() {
        // Television UI mode alone leaves the ordinary tier unchanged.
        shadowOf(context.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTier(1920, 1080, 12_000_000, 8_000_000L);
    }

    @Test
    public void anEmulatorIsCappedAt720pEvenWithHardware4k() {
        // An emulator fingerprint outranks the hardware 4K decoder added next, giving 1280x720, 6
        // Mbps and a 2.5 Mbps estimate.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        addVp9Decoder("c2.vendor.vp9.decoder", false, true, 3840, 2160);
        assertTier(1280, 720, 6_000_000, 2_500_000L);
    }

    @Test
    public void aLowRamDeviceIsCappedAt540p() {
        // Low-RAM devices get 960x540 at 1.8 Mbps but share the emulator's 2.5 Mbps starting
        // estimate.
        shadowOf(context.getSystemService(ActivityManager.class)).setIsLowRamDevice(true);
        assertTier(960, 540, 1_800_000, 2_500_000L);
    }

    @Test
    public void hardware4kAllowsUpTo8k() {
        // One hardware, non-encoder VP9 decoder reaching 3840x2160 lifts the caps to 7680x4320 and
        // 80 Mbps, starting at 20 Mbps.
        addVp9Decoder("c2.vendor.vp9.decoder", false, true, 3840, 2160);
        assertTier(7680, 4320, 80_000_000, 20_000_000L);
    }

    @Test
    public void only4kHardwareDecodersCountAndTheAnswerIsKept() {
        addVp9Decoder("c2.android.vp9.decoder", false, false, 3840, 2160);
        addVp9Decoder("c2.vendor.vp9.encoder", true, true, 3840, 2160);
        addVp9Decoder("c2.vendor.vp9.hd.decoder", false, true, 1920, 1080);
        // None qualifies: the first is software, the second an encoder, the third tops out at
        // 1080p.
        assertFalse(LumaxCodecCapabilities.supportsHardware4k());

        addVp9Decoder("c2.vendor.vp9.decoder", false, true, 3840, 2160);
        // Still false although a qualifying decoder now exists, because the first call's answer is
        // cached.
        assertFalse(LumaxCodecCapabilities.supportsHardware4k());
    }

    /**
     * Reads a DefaultLoadControl field by reflection; going through Number lets int and long
     * fields both come back as long.
     */
    private static long field(LoadControl loadControl, String name) throws Exception {
        Field field = DefaultLoadControl.class.getDeclaredField(name);
        field.setAccessible(true);
        return ((Number) field.get(loadControl)).longValue();
    }

    /**
     * Expected times are given in milliseconds while DefaultLoadControl holds microseconds, so
     * each is scaled by 1000; for example 800 ms must read 800_000. The byte target is compared as
     * is.
     */
    private static void assertBuffers(LoadControl loadControl, long minMs, long maxMs, long playbackMs, long rebufferMs, int bytes) throws Exception {
        assertEquals(minMs * 1000, field(loadControl, "minBufferUs"));
        assertEquals(maxMs * 1000, field(loadControl, "maxBufferUs"));
        assertEquals(playbackMs * 1000, field(loadControl, "bufferForPlaybackUs"));
        assertEquals(rebufferMs * 1000, field(loadControl, "bufferForPlaybackAfterRebufferUs"));
        assertEquals(bytes, field(loadControl, "targetBufferBytesOverwrite"));
    }

    @Test
    public void eachProfileHasItsBuffers() throws Exception {
        // Byte targets are whole MiB: 6, 16, 16, 24 and 28, for example 6 x 1_048_576 = 6_291_456.
        // Passing true raises the maximum buffer and byte target of TIGHT and MEDIUM, and MEDIUM's
        // minimum and start thresholds too; FULL is checked only with true.
        assertBuffers(LumaxExoPlayerFactory.createLoadControl(BufferProfile.TIGHT, false), 800, 8_000, 350, 700, 6_291_456);
        assertBuffers(LumaxExoPlayerFactory.createLoadControl(BufferProfile.TIGHT, true), 800, 14_000, 350, 700, 16_777_216);
        assertBuffers(LumaxExoPlayerFactory.createLoadControl(BufferProfile.MEDIUM, false), 1000, 20_000, 400, 800, 16_777_216);
        assertBuffers(LumaxExoPlayerFactory.createLoadControl(BufferProfile.MEDIUM, true), 2500, 45_000, 500, 1800, 25_165_824);
        assertBuffers(LumaxExoPlayerFactory.createLoadControl(BufferProfile.FULL, true), 1200, 36_000, 400, 900, 29_360_128);
    }

    /**
     * Counts renderers that are instances of type, subclasses included.
     */
    private static long count(Renderer[] renderers, Class<?> type) {
        return Arrays.stream(renderers).filter(type::isInstance).count();
    }

    @Test
    public void ffmpegAudioFollowsTheLibraryRenderersAndFfmpegVideoOnlyWhenAllowed() {
        Handler handler = new Handler(Looper.getMainLooper());
        VideoRendererEventListener video = new VideoRendererEventListener() {};
        AudioRendererEventListener audio = new AudioRendererEventListener() {};
        // With false the list holds one FFmpeg audio renderer and no FFmpeg video renderer.
        Renderer[] renderers = new LumaxRenderersFactory(context, false).createRenderers(handler, video, audio, cues -> {}, metadata -> {});
        assertEquals(1, count(renderers, FfmpegAudioRenderer.class));
        assertEquals(0, count(renderers, FfmpegVideoRenderer.class));
        // Position of the FFmpeg audio renderer, so the next check can require that it comes right
        // after the MediaCodec audio renderer; at index 0 the lookup below would throw instead of
        // failing the assertion.
        int ffmpegAudio = Arrays.asList(renderers).indexOf(Arrays.stream(renderers).filter(FfmpegAudioRenderer.class::isInstance).findFirst().get());
        assertTrue(renderers[ffmpegAudio - 1] instanceof androidx.media3.exoplayer.audio.MediaCodecAudioRenderer);

        // With true, exactly one FFmpeg video renderer is present.
        renderers = new LumaxRenderersFactory(context, true).createRenderers(handler, video, audio, cues -> {}, metadata -> {});
        assertEquals(1, count(renderers, FfmpegVideoRenderer.class));
    }
}
