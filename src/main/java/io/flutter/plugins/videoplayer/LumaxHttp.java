package io.flutter.plugins.videoplayer;

import androidx.media3.datasource.okhttp.OkHttpDataSource;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/**
 * Shared HTTP client for the player.
 *
 * <p>A single shared client is reused across all streams. {@link #evictAll()} cancels in-flight
 * calls and evicts pooled connections; {@link #hardReset()} additionally replaces the client.
 */
public final class LumaxHttp {

  private LumaxHttp() {}

  /**
   * The single, app-wide OkHttpClient. Recreated wholesale by {@link #hardReset()} — access it
   * dynamically via {@link #client()}.
   */
  private static volatile OkHttpClient CLIENT = newClient();

  /** Serializes {@link #hardReset()}. */
  private static final Object LOCK = new Object();

  /** Current shared client. */
  public static OkHttpClient client() {
    // Callers that keep the returned client keep using the old one after hardReset. Call this
    // again to get the replacement.
    return CLIENT;
  }

  /** OkHttp-backed DataSource factory bound to the current shared client. */
  public static OkHttpDataSource.Factory dataSourceFactory() {
    // The factory is bound to the client current at this call. Factories made before a hardReset
    // keep the replaced client.
    return new OkHttpDataSource.Factory(CLIENT);
  }

  /** Cancel in-flight calls and evict pooled connections. */
  public static void evictAll() {
    // CLIENT is read once so both steps act on the same client. This does not take LOCK, so it may
    // run alongside a hardReset.
    OkHttpClient client = CLIENT;
    try {
      client.dispatcher().cancelAll();
    } catch (Throwable ignored) {
    }
    try {
      client.connectionPool().evictAll();
    } catch (Throwable ignored) {
    }
  }

  /**
   * HARD reset: cancel all requests, evict all connections, and REPLACE the client with a pristine
   * instance.
   */
  public static void hardReset() {
    // Each step has its own try, so a failure cancelling calls still lets eviction and replacement
    // run.
    synchronized (LOCK) {
      OkHttpClient old = CLIENT;
      try {
        old.dispatcher().cancelAll();
      } catch (Throwable ignored) {
      }
      try {
        old.connectionPool().evictAll();
      } catch (Throwable ignored) {
      }
      CLIENT = newClient();
    }
  }

  private static OkHttpClient newClient() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.connectionPool(new ConnectionPool(5, 2, TimeUnit.SECONDS));
    builder.retryOnConnectionFailure(true);
    builder.followRedirects(true);
    builder.followSslRedirects(true);
    // ---- Timeouts --------------------------------------------------------------------------
    builder.connectTimeout(10L, TimeUnit.SECONDS);
    builder.readTimeout(30L, TimeUnit.SECONDS);
    builder.writeTimeout(15L, TimeUnit.SECONDS);
    OkHttpClient client = builder.build();
    // Limit concurrent requests: 3 in total, 2 per host.
    client.dispatcher().setMaxRequests(3);
    client.dispatcher().setMaxRequestsPerHost(2);
    return client;
  }
}
