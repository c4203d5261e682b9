// Stand-in for Flutter's BinaryMessenger (the host engine, not served): messages go by channel name.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, Object handler);

    void send(String channel, Object message);
}
