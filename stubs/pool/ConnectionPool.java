// Replacement for okhttp's ConnectionPool: hands on to okhttp3.ConnectionPool, keeping okhttp's
// default of five idle connections, each kept alive for the given duration.
package pool;

import java.util.concurrent.TimeUnit;

public final class ConnectionPool {
    public final okhttp3.ConnectionPool delegate;

    public ConnectionPool(int keepAliveDuration, TimeUnit timeUnit) {
        this.delegate = new okhttp3.ConnectionPool(5, keepAliveDuration, timeUnit);
    }

    public void evictAll() {
        delegate.evictAll();
    }
}
