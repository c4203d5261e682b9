// Replacement for okhttp's duration check: a timeout in the HttpClientBuilder's unit, milliseconds.
package util;

import java.util.concurrent.TimeUnit;

public final class Durations {
    public static long seconds(long seconds) {
        return TimeUnit.SECONDS.toMillis(seconds);
    }
}
