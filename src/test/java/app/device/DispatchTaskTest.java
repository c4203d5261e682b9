/*
 * Checks DispatchTask, a Runnable built from three values and a mode number, with one case per
 * mode. The modes covered are: completing a fragment animation effect, reading one of two
 * fragments' enter-transition callbacks, chaining and completing futures, notifying audio and DRM
 * listeners, releasing an audio track, and sending web-view requests to Dart. Each test builds the
 * inputs, calls run directly on the test thread and checks the side effects recorded in seen, in
 * order. Work posted to the main looper shows up only after idle.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.DefaultSpecialEffectsController.AnimationEffect;
import androidx.fragment.app.DefaultSpecialEffectsController.AnimationInfo;
import androidx.fragment.app.DefaultSpecialEffectsController.TransitionEffect;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.SpecialEffectsController.Operation;
import androidx.media3.common.Format;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.audio.AudioOutput;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.KeyRequestInfo;
import androidx.media3.exoplayer.source.MediaSource;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {
    /**
     * JUnit makes a new instance for each test, so seen starts empty every time. Assertions
     * compare its exact order.
     */
    private final List<Object> seen = new ArrayList<>();

    private static void idle() {
        // Robolectric's main looper runs posted messages only when idled, so callbacks sent
        // through a main-looper handler need this before seen is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fragmentEffectsCompleteAndTransitionsReadTheRightFragment() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        View view = new View(RuntimeEnvironment.getApplication());
        Operation operation = new Operation(new Fragment());
        AnimationEffect effect = new AnimationEffect(new AnimationInfo(operation));
        operation.effects.add(effect);
        // Mode 1 takes the container, view and effect. Running it removes the effect from its
        // operation, which is how completion is checked.
        new DispatchTask(container, view, effect, 1).run();
        assertTrue(operation.effects.isEmpty());

        Fragment in = new Fragment() {
            @Override
            public SharedElementCallback getEnterTransitionCallback() {
                seen.add("in");
                return null;
            }
        };
        Fragment out = new Fragment() {
            @Override
            public SharedElementCallback getEnterTransitionCallback() {
                seen.add("out");
                return null;
            }
        };
        // Mode 2 with true reads the second operation's fragment and with false the first, so the
        // two runs record "out" then "in".
        new DispatchTask(new Operation(in), new Operation(out), new TransitionEffect(true), 2).run();
        new DispatchTask(new Operation(in), new Operation(out), new TransitionEffect(false), 2).run();
        assertEquals(List.of("out", "in"), seen);
    }

    @Test
    public void futuresAreCompletedFromTheirSource() throws Exception {
        SettableFuture<Integer> input = SettableFuture.create();
        SettableFuture<Integer> output = SettableFuture.create();
        // Mode 3 links output to input through the async function. Output stays undone until input
        // is set, then 41 becomes 42.
        new DispatchTask(input, output, (AsyncFunction<Integer, Integer>) value -> Futures.immediateFuture(value + 1), 3).run();
        assertFalse(output.isDone());
        input.set(41);
        assertEquals(42, (int) output.get());

        SettableFuture<String> completion = SettableFuture.create();
        // Mode 4 runs the Runnable first and then completes the future with the given value.
        new DispatchTask(completion, (Runnable) () -> seen.add("ran"), "done", 4).run();
        assertEquals(List.of("ran"), seen);
        assertEquals("done", completion.get());

        SettableFuture<String> failed = SettableFuture.create();
        // When the Runnable throws, mode 4 puts the exception on the future, so get wraps it in
        // ExecutionException.
        new DispatchTask(failed, (Runnable) () -> {
            throw new IllegalStateException("release failed");
        }, "done", 4).run();
        assertTrue(assertThrows(ExecutionException.class, failed::get).getCause() instanceof IllegalStateException);
    }

    @Test
    public void audioListenersHearTheFormatChangeAndTheRelease() {
        Handler handler = new Handler(Looper.getMainLooper());
        Format format = new Format.Builder().setSampleMimeType("audio/mp4a-latm").build();
        // Old and new formats are the same and the result is reuse without reconfiguration; the
        // event only has to carry this object through.
        DecoderReuseEvaluation evaluation = new DecoderReuseEvaluation("c2.android.aac.decoder", format, format,
                DecoderReuseEvaluation.REUSE_RESULT_YES_WITHOUT_RECONFIGURATION, 0);
        AudioRendererEventListener.EventDispatcher dispatcher = new AudioRendererEventListener.EventDispatcher(handler,
                new AudioRendererEventListener() {
                    @Override
                    public void onAudioInputFormatChanged(Format inputFormat, DecoderReuseEvaluation reuse) {
                        seen.add(inputFormat);
                        seen.add(reuse);
                    }
                });
        // Mode 5 sends onAudioInputFormatChanged through the dispatcher's main-looper handler, so
        // the listener records only after idle.
        new DispatchTask(dispatcher, format, evaluation, 5).run();
        idle();
        assertEquals(List.of(format, evaluation), seen);

        // A streaming track of 44100 Hz stereo 16-bit PCM with a 4096-byte buffer, initialized
        // before mode 6 releases it.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
        // The flags callback does nothing; only the per-listener onReleased call matters here.
        ListenerSet<AudioOutput.Listener> listeners = new ListenerSet<>(Looper.getMainLooper(), Clock.DEFAULT, (listener, flags) -> {});
        listeners.add(new AudioOutput.Listener() {
            @Override
            public void onPositionAdvancing(long playoutStartSystemTimeMs) {
            }

            @Override
            public void onOffloadDataRequest() {
            }

            @Override
            public void onOffloadPresentationEnded() {
            }

            @Override
            public void onUnderrun() {
            }

            @Override
            public void onReleased() {
                seen.add("released");
            }
        });
        // Mode 6 releases the track and tells the listeners on the handler. "released" lands at
        // index 2, after the format and evaluation added above.
        new DispatchTask(track, handler, listeners, 6).run();
        idle();
        assertEquals("released", seen.get(2));
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }

    @Test
    public void drmListenersHearTheErrorAndTheLoadedKeys() {
        MediaSource.MediaPeriodId period = new MediaSource.MediaPeriodId(new Object());
        // withParameters fixes window index 3 and this period, and every event below carries both.
        DrmSessionEventListener.EventDispatcher dispatcher = new DrmSessionEventListener.EventDispatcher().withParameters(3, period);
        Exception error = new Exception("license refused");
        KeyRequestInfo info = new KeyRequestInfo.Builder().build();
        DrmSessionEventListener listener = new DrmSessionEventListener() {
            @Override
            public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId id, Exception e) {
                seen.add(List.of(windowIndex, id, e));
            }

            @Override
            public void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId id) {
                seen.add(List.of(windowIndex, id));
            }

            @Override
            public void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId id, KeyRequestInfo keyRequestInfo) {
                seen.add(List.of(windowIndex, id, keyRequestInfo));
            }
        };
        // Mode 7 reports the error. Mode 8 with key info calls both onDrmKeysLoaded overloads, the
        // two-argument one first, which gives the three entries checked below.
        new DispatchTask(dispatcher, listener, error, 7).run();
        new DispatchTask(dispatcher, listener, info, 8).run();
        assertEquals(List.of(List.of(3, period, error), List.of(3, period), List.of(3, period, info)), seen);
    }

    @Test
    public void webViewRequestsGoToTheDartSide() {
        DartExecutor dart = new DartExecutor();
        WebViewClientProxyApi.WebViewClientImpl client = new WebViewClientProxyApi.WebViewClientImpl(new MethodChannel(dart, "webview"));
        // Modes 9 and 10 use only the client; the null second and third values still give one Dart
        // call each.
        new DispatchTask(client, null, null, 9).run();
        new DispatchTask(client, null, null, 10).run();
        // This DartExecutor records each outgoing call in sent as a channel-to-MethodCall entry,
        // in send order.
        assertEquals("requestLoading", ((MethodCall) dart.sent.get(0).getValue()).method);
        assertEquals("onReceivedClientCertRequest", ((MethodCall) dart.sent.get(1).getValue()).method);
        assertEquals(2, dart.sent.size());
    }
}
