/*
 * A broadcast receiver that, on each broadcast it receives, sends the current volume read from the
 * AudioManager through Utils.currentVolume to a Flutter event sink. A null sink makes each
 * broadcast a no-op. The intent's action is not checked, so which broadcasts arrive depends on the
 * filter the receiver was registered with.
 */
package volume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import common.Utils;

import io.flutter.plugin.common.EventChannel;

import kotlin.jvm.internal.Intrinsics;

public final class VolumeReceiver extends BroadcastReceiver {
    public final AudioManager audioManager;
    public final EventChannel.EventSink sink;

    public VolumeReceiver(EventChannel.EventSink sink, AudioManager audioManager) {
        this.sink = sink;
        this.audioManager = audioManager;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        EventChannel.EventSink eventSink = this.sink;
        if (eventSink != null) {
            eventSink.success(Utils.currentVolume(this.audioManager));
        }
    }
}
