/*
 * Models a payload-free event marking that the first video frame was rendered. It serializes to an
 * empty list and is rebuilt by the companion's fromList, which ignores the list's contents. Any
 * two instances are equal and share one hash code.
 */
package io.flutter.plugins.videoplayer;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Event indicating that the video renderer has rendered the first frame.
 */
public final class RenderedFirstFrameEvent extends PlatformVideoEvent {
  public static final Companion Companion = new Companion(null);

  public RenderedFirstFrameEvent() {
    super(null);
  }

  @java.lang.Override
  public boolean equals(Object o) {
    // Equality depends only on exact class, so every instance equals every other.
    if (o == null || !o.getClass().equals(RenderedFirstFrameEvent.class)) {
      return false;
    }
    if (this == o) {
      return true;
    } else {
      return true;
    }
  }

  @java.lang.Override
  public int hashCode() {
    // A constant per class, consistent with every instance being equal.
    return RenderedFirstFrameEvent.class.hashCode();
  }

  public final List<Object> toList() {
    return EmptyList.INSTANCE;
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    private Companion() {}

    /** Creates an instance of this class from a {@code List}. */
    public final RenderedFirstFrameEvent fromList(List<? extends Object> pigeonVar_list) {
      // Null is rejected, but the list's elements are never read.
      Intrinsics.checkNotNullParameter(pigeonVar_list, "pigeonVar_list");
      return new RenderedFirstFrameEvent();
    }
  }
}
