// Stand-in for Flutter's DartExecutor (the host engine, not served), the binary messenger between
// the app and Dart. It keeps the handler set on each channel name and what the app sends, and plays
// the Dart side of a run: calling a method, or listening, on a channel by its name.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();
    /** What the app sent to Dart, in order: channel name and message. */
    public final List<Map.Entry<String, Object>> sent = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, Object message) {
        sent.add(new AbstractMap.SimpleEntry<>(channel, message));
    }

    /** Dart calls method on channel; the reply holds what the handler answered. */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        ((MethodChannel.MethodCallHandler) handlers.get(channel)).onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Dart listens on an event channel; the list receives each event sent to it. */
    public List<Object> listen(String channel, Object arguments) {
        List<Object> events = new ArrayList<>();
        ((EventChannel.StreamHandler) handlers.get(channel)).onListen(arguments, events::add);
        return events;
    }

    public void cancel(String channel, Object arguments) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onCancel(arguments);
    }

    public static final class Reply implements MethodChannel.Result {
        public Object value;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }

        @Override
        public String toString() {
            return notImplemented ? "notImplemented" : String.valueOf(value);
        }
    }
}
