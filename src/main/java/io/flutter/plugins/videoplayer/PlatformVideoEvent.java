package io.flutter.plugins.videoplayer;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Base class of the events that the video player sends to the Dart side.
 */
public abstract class PlatformVideoEvent {
  private PlatformVideoEvent() {}

  public PlatformVideoEvent(DefaultConstructorMarker marker) {
    this();
  }
}
