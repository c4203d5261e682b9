/*
 * Packs one of eleven deferred actions into a Runnable. The int type picks the branch in run(),
 * and the three Object fields carry that branch's arguments, cast back to the types the branch
 * expects. Type 0 handles a boot broadcast: it launches the app, starts a boot service, schedules
 * retries and then finishes the broadcast's pending result. The other types forward to fragment
 * effects, Guava futures, media3 audio and DRM listeners, and WebView client callbacks. A task
 * whose fields do not match its type fails with a ClassCastException when run.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DefaultSpecialEffectsController.AnimationEffect;
import androidx.fragment.app.DefaultSpecialEffectsController.TransitionEffect;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.SpecialEffectsController.Operation;
import androidx.media3.common.Format;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.audio.AudioOutput;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.KeyRequestInfo;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.lumaxtv.lumax_tv.BootLaunchService;
import com.lumaxtv.lumax_tv.BootReceiver;

import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;

import kotlin.jvm.internal.Intrinsics;

import launch.LaunchIntents;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(); values 0 to 9 have their own case, and any other value falls
     * through to the client-certificate branch.
     */
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Builds a type 0 boot task; the receiver argument is not stored, only the context, the
     * broadcast action and the pending result are.
     */
    public DispatchTask(BootReceiver receiver, Context context, String action, BroadcastReceiver.PendingResult pendingResult) {
        this.type = 0;
        this.first = context;
        this.second = action;
        this.third = pendingResult;
    }

    /**
     * The argument order here is first, second, third, type, so callers must place each value
     * where its branch casts it; for example, type 4 expects the future, then the Runnable, then
     * the result value.
     */
    public DispatchTask(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (type) {
            case 0:
                Context context = (Context) first;
                String action = (String) second;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) third;
                // The try ends in a finally that finishes the pending result on every path out of
                // this block, including the early returns below and any exception thrown.
                try {
                    Intrinsics.checkNotNull(context);
                    if (BootReceiver.isLaunchEnabled(context)) {
                        Intent launchIntent = LaunchIntents.createLaunchIntent(context);
                        // Set when either the activity start or the service start returns without
                        // throwing; each failure is swallowed so the other attempt still runs.
                        boolean launched = false;
                        try {
                            context.startActivity(launchIntent);
                            launched = true;
                        } catch (Exception ignored) {
                        }
                        // The service is started even after a successful activity start; from API
                        // 26 it goes through startForegroundService, otherwise through plain
                        // startService.
                        try {
                            Intent intent = new Intent(context, BootLaunchService.class);
                            intent.setAction(BootLaunchService.ACTION_BOOT_LAUNCH);
                            if (Build.VERSION.SDK_INT >= 26) {
                                ContextCompat.startForegroundService(context, intent);
                            } else {
                                context.startService(intent);
                            }
                            launched = true;
                        } catch (Exception ignored) {
                        }
                        // A single retry 3000 ms out is scheduled only when both starts threw.
                        if (!launched) {
                            BootReceiver.scheduleLaunch(context, 3000L);
                        }
                        // Boot-type actions add three further scheduled launches, one for each of
                        // LAUNCH_DELAYS[0] to [2]; any other action returns after the attempts
                        // above. A null action throws from this switch, and the finally still
                        // finishes the result.
                        switch (action) {
                            case "android.intent.action.BOOT_COMPLETED":
                            case "android.intent.action.LOCKED_BOOT_COMPLETED":
                            case "android.intent.action.QUICKBOOT_POWERON":
                            case "com.htc.intent.action.QUICKBOOT_POWERON":
                                for (int i = 0; i < 3; i++) {
                                    BootReceiver.scheduleLaunch(context, BootReceiver.LAUNCH_DELAYS[i]);
                                }
                                break;
                            default:
                                return;
                        }
                    }
                    return;
                } finally {
                    pendingResult.finish();
                }
            case 1:
                ViewGroup viewGroup = (ViewGroup) first;
                View view = (View) second;
                AnimationEffect effect = (AnimationEffect) third;
                Intrinsics.checkNotNullParameter(viewGroup, "$container");
                Intrinsics.checkNotNullParameter(effect, "this$0");
                // Ends the view transition on the container before completing the effect on its
                // operation.
                viewGroup.endViewTransition(view);
                effect.animationInfo.operation.completeEffect(effect);
                return;
            case 2:
                Operation inOperation = (Operation) first;
                Operation outOperation = (Operation) second;
                TransitionEffect transition = (TransitionEffect) third;
                Fragment inFragment = inOperation.fragment;
                Fragment outFragment = outOperation.fragment;
                boolean reversed = transition.isPop;
                Intrinsics.checkNotNullParameter(inFragment, "inFragment");
                Intrinsics.checkNotNullParameter(outFragment, "outFragment");
                // On a pop the outgoing fragment's enter-transition callback is read, otherwise
                // the incoming fragment's.
                if (reversed) {
                    outFragment.getEnterTransitionCallback();
                } else {
                    inFragment.getEnterTransitionCallback();
                }
                return;
            // Completes the future in second with the async transform of the future in first by
            // the function in third.
            case 3:
                ((SettableFuture) second).setFuture(Util.transformFutureAsync((ListenableFuture) first, (AsyncFunction) third));
                return;
            case 4:
                // Runs the Runnable, then sets the future to the fixed value in third; any
                // Throwable from the run goes to setException instead, so the future is completed
                // either way.
                try {
                    ((Runnable) second).run();
                    ((SettableFuture) first).set(third);
                } catch (Throwable e) {
                    ((SettableFuture) first).setException(e);
                }
                return;
            // Forwards an input format change and its decoder reuse evaluation to the audio event
            // dispatcher.
            case 5:
                ((AudioRendererEventListener.EventDispatcher) first).inputFormatChanged((Format) second, (DecoderReuseEvaluation) third);
                return;
            case 6:
                AudioTrack audioTrack = (AudioTrack) first;
                Handler handler = (Handler) second;
                ListenerSet<AudioOutput.Listener> listeners = (ListenerSet<AudioOutput.Listener>) third;
                // The flush and release run on the calling thread. The finally sends onReleased
                // even if flush or release throws, but it posts only while the handler's looper
                // thread is still alive, since a post to a finished thread would not be delivered.
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(() -> listeners.sendEvent(AudioOutput.Listener::onReleased));
                    }
                }
                return;
            case 7:
                // Reports a DRM session manager error using the window index and media period id
                // held by the dispatcher.
                DrmSessionEventListener.EventDispatcher drmDispatcher = (DrmSessionEventListener.EventDispatcher) first;
                ((DrmSessionEventListener) second).onDrmSessionManagerError(drmDispatcher.windowIndex, drmDispatcher.mediaPeriodId, (Exception) third);
                return;
            case 8:
                DrmSessionEventListener.EventDispatcher keysDispatcher = (DrmSessionEventListener.EventDispatcher) first;
                DrmSessionEventListener drmListener = (DrmSessionEventListener) second;
                // Both onDrmKeysLoaded overloads are called, first the one without the
                // KeyRequestInfo and then the one with it, so a listener that implements either
                // receives the event.
                drmListener.onDrmKeysLoaded(keysDispatcher.windowIndex, keysDispatcher.mediaPeriodId);
                drmListener.onDrmKeysLoaded(keysDispatcher.windowIndex, keysDispatcher.mediaPeriodId, (KeyRequestInfo) third);
                return;
            case 9:
                WebViewClientProxyApi.WebViewClientImpl.requestLoading((WebViewClientProxyApi.WebViewClientImpl) first, (WebView) second, (WebResourceRequest) third);
                return;
            // Every type outside 0 to 9 lands here and is treated as a client certificate request.
            default:
                WebViewClientProxyApi.WebViewClientImpl.onReceivedClientCertRequest((WebViewClientProxyApi.WebViewClientImpl) first, (WebView) second, (ClientCertRequest) third);
                return;
        }
    }
}
