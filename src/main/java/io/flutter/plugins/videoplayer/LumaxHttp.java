package io.flutter.plugins.videoplayer;

import pool.ConnectionPool;

import http.Dispatcher;
import http.HttpClientBuilder;
import http.HttpClient;

import androidx.media3.datasource.okhttp.OkHttpDataSource;

import java.util.concurrent.TimeUnit;

import util.Durations;

/**
 * Shared HTTP client for the player.
 *
 * <p>A single shared client is reused across all streams. {@link #evictAll()} cancels in-flight
 * calls and evicts pooled connections; {@link #hardReset()} additionally replaces the client.
 */
public final class LumaxHttp {

  private LumaxHttp() {}

  /**
   * The single, app-wide HttpClient. Recreated wholesale by {@link #hardReset()} — access it
   * dynamically via {@link #client()}.
   */
  private static volatile HttpClient CLIENT = newClient();

  /** Serializes {@link #hardReset()}. */
  private static final Object LOCK = new Object();

  /** Current shared client. */
  public static HttpClient client() {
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
    HttpClient client = CLIENT;
    try {
      client.dispatcher.cancelAll();
    } catch (Throwable ignored) {
    }
    try {
      client.connectionPool.evictAll();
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
      HttpClient old = CLIENT;
      try {
        old.dispatcher.cancelAll();
      } catch (Throwable ignored) {
      }
      try {
        old.connectionPool.evictAll();
      } catch (Throwable ignored) {
      }
      CLIENT = newClient();
    }
  }

  private static HttpClient newClient() {
    HttpClientBuilder builder = new HttpClientBuilder();
    builder.connectionPool = new ConnectionPool(2, TimeUnit.SECONDS);
    builder.retryOnConnectionFailure = true;
    builder.followRedirects = true;
    builder.followSslRedirects = true;
    // ---- Timeouts --------------------------------------------------------------------------
    builder.connectTimeout = Durations.seconds(10L);
    builder.readTimeout = Durations.seconds(30L);
    builder.writeTimeout = Durations.seconds(15L);
    HttpClient client = new HttpClient(builder);
    // Limit concurrent requests: 3 in total, 2 per host.
    Dispatcher dispatcher = client.dispatcher;
    synchronized (dispatcher) {
      dispatcher.maxRequests = 3;
    }
    dispatcher.applyLimits();
    // Same dispatcher as above, read again only to set the per-host limit.
    Dispatcher hostDispatcher = client.dispatcher;
    synchronized (hostDispatcher) {
      hostDispatcher.maxRequestsPerHost = 2;
    }
    hostDispatcher.applyLimits();
    return client;
  }
}
