/*
 * Runs LumaxHttp against a local HttpServer: /media answers the 7-byte body "segment", and /slow
 * counts each arrival and then blocks until the test ends or 10 seconds pass. Holding calls open
 * on /slow shows the dispatcher's per-host limit and that evictAll cancels running and queued
 * calls alike. hardReset is checked by comparing client instances, including the one inside a
 * data-source factory.
 */
package io.flutter.plugins.videoplayer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.okhttp.OkHttpDataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LumaxHttpTest {
    private HttpServer server;
    private String base;
    /**
     * Counts the two /slow requests expected to reach the server at once.
     */
    private final CountDownLatch arrived = new CountDownLatch(2);
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, read back below into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media", exchange -> {
            byte[] body = "segment".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            arrived.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        // A cached pool gives each blocked /slow exchange its own thread, so two can wait at once.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Opening the release latch first lets blocked handlers return before the server stops.
        release.countDown();
        server.stop(0);
    }

    @Test
    public void dataSourceFactoryReadsAResponse() throws IOException {
        DataSource source = LumaxHttp.dataSourceFactory().createDataSource();
        source.open(new DataSpec(Uri.parse(base + "/media")));
        byte[] buffer = new byte[7];
        int read = 0;
        // read may return fewer bytes than asked, so it loops until all 7 are in.
        while (read < buffer.length) {
            read += source.read(buffer, read, buffer.length - read);
        }
        source.close();
        assertEquals("segment", new String(buffer, UTF_8));
    }

    @Test
    public void callsRunWithinTheLimitsAndEvictAllCancelsThemAndEmptiesThePool() throws Exception {
        OkHttpClient client = LumaxHttp.client();
        assertEquals(10_000, client.connectTimeoutMillis());
        assertEquals(30_000, client.readTimeoutMillis());
        assertEquals(15_000, client.writeTimeoutMillis());
        client.newCall(new Request.Builder().url(base + "/media").build()).execute().close();
        // Closing the response returns its connection to the pool, leaving one idle connection for
        // evictAll to clear later.
        assertEquals(1, client.connectionPool().idleConnectionCount());

        // All three /slow calls, the two running and the queued one, must end in onFailure.
        CountDownLatch failed = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            client.newCall(new Request.Builder().url(base + "/slow").build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    failed.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
        // Two per host run; the third waits.
        assertTrue(arrived.await(5, TimeUnit.SECONDS));
        assertEquals(2, client.dispatcher().runningCallsCount());
        assertEquals(1, client.dispatcher().queuedCallsCount());

        // Must cancel the calls still blocked on the server and clear the pooled connection from
        // the first request.
        LumaxHttp.evictAll();
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        assertEquals(0, client.connectionPool().idleConnectionCount());
    }

    @Test
    public void hardResetReplacesTheClientAndEarlierFactoriesKeepTheOldOne() throws Exception {
        OkHttpClient before = LumaxHttp.client();
        OkHttpDataSource.Factory earlier = LumaxHttp.dataSourceFactory();
        LumaxHttp.hardReset();

        assertNotSame(before, LumaxHttp.client());
        // callFactory is read by reflection to see which client a factory was built with.
        Field callFactory = OkHttpDataSource.Factory.class.getDeclaredField("callFactory");
        callFactory.setAccessible(true);
        // A factory made before the reset keeps the old client; only factories made after it use
        // the new one.
        assertSame(before, callFactory.get(earlier));
        assertSame(LumaxHttp.client(), callFactory.get(LumaxHttp.dataSourceFactory()));
    }
}
