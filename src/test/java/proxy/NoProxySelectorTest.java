/*
 * Checks that NoProxySelector.INSTANCE sends any URI direct, with Proxy.NO_PROXY as its only
 * choice, and rejects a null URI with IllegalArgumentException.
 */
package proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.Proxy;
import java.net.URI;
import java.util.List;

import org.junit.Test;

public class NoProxySelectorTest {
    @Test
    public void everyRequestGoesDirect() {
        assertEquals(List.of(Proxy.NO_PROXY), NoProxySelector.INSTANCE.select(URI.create("http://127.0.0.1/stream")));
        assertThrows(IllegalArgumentException.class, () -> NoProxySelector.INSTANCE.select(null));
    }
}
