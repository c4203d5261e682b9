/*
 * Streams volume changes to Flutter over an EventChannel. onListen registers a VolumeReceiver for
 * android.media.VOLUME_CHANGED_ACTION, replacing any receiver from an earlier listen, and can push
 * the current volume at once. onCancel unregisters the receiver and clears the field. The receiver
 * field is the state shared by the two calls and keeps at most one registration alive.
 */
package volume;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

import common.Utils;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

public final class VolumeStreamHandler implements EventChannel.StreamHandler {
    public final AudioManager audioManager;
    public final Context context;
    /**
     * Non-null only between onListen and onCancel; it is held so that the same instance can later
     * be unregistered.
     */
    public VolumeReceiver receiver;

    public VolumeStreamHandler(Context context, AudioManager audioManager) {
        this.context = context;
        this.audioManager = audioManager;
    }

    @Override // io.flutter.plugin.common.EventChannel.StreamHandler
    public final void onCancel(Object arguments) {
        VolumeReceiver volumeReceiver = this.receiver;
        if (volumeReceiver != null) {
            this.context.unregisterReceiver(volumeReceiver);
            this.receiver = null;
        }
    }

    @Override // io.flutter.plugin.common.EventChannel.StreamHandler
    public final void onListen(Object arguments, EventChannel.EventSink sink) {
        Map map;
        Boolean fetchFlag;
        // Arguments that are not a Map, or a fetchInitialVolume entry that is missing or not a
        // Boolean, leave the flag false; for example, {fetchInitialVolume: true} sets it, while
        // {fetchInitialVolume: "yes"} does not.
        if (arguments instanceof Map) {
            map = (Map) arguments;
        } else {
            map = null;
        }
        Object value = null;
        if (map != null) {
            value = map.get("fetchInitialVolume");
        }
        if (value instanceof Boolean) {
            fetchFlag = (Boolean) value;
        } else {
            fetchFlag = null;
        }
        boolean fetchInitialVolume = false;
        if (fetchFlag != null) {
            fetchInitialVolume = fetchFlag.booleanValue();
        }
        VolumeReceiver volumeReceiver = this.receiver;
        Context context = this.context;
        // A second onListen without an onCancel first unregisters the old receiver, so two
        // receivers never send to the sink at once.
        if (volumeReceiver != null) {
            context.unregisterReceiver(volumeReceiver);
            this.receiver = null;
        }
        VolumeReceiver newReceiver = new VolumeReceiver(sink, this.audioManager);
        this.receiver = newReceiver;
        context.registerReceiver(newReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        // The initial value is sent only when requested and when a sink exists; later values come
        // from the receiver.
        if (fetchInitialVolume && sink != null) {
            sink.success(Utils.currentVolume(this.audioManager));
        }
    }
}
