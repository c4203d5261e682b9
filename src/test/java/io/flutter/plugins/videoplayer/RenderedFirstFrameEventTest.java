/*
 * Checks that RenderedFirstFrameEvent has an empty list form from which fromList rebuilds an equal
 * event with the same hash. It also checks that fromList rejects null, and that equality fails
 * against null and against another PlatformVideoEvent.
 */
package io.flutter.plugins.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class RenderedFirstFrameEventTest {
    @Test
    public void anEventSurvivesItsListForm() {
        RenderedFirstFrameEvent event = new RenderedFirstFrameEvent();
        List<Object> list = event.toList();
        assertTrue(list.isEmpty());
        RenderedFirstFrameEvent rebuilt = RenderedFirstFrameEvent.Companion.fromList(list);
        assertEquals(event, rebuilt);
        assertEquals(event.hashCode(), rebuilt.hashCode());
        assertThrows(NullPointerException.class, () -> RenderedFirstFrameEvent.Companion.fromList(null));
    }

    @Test
    public void onlyThisExactClassIsEqual() {
        assertNotEquals(new RenderedFirstFrameEvent(), null);
        // An anonymous PlatformVideoEvent subclass serves as a different event type.
        assertNotEquals(new RenderedFirstFrameEvent(), new PlatformVideoEvent(null) {});
    }
}
