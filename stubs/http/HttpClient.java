// Replacement for okhttp's OkHttpClient: an okhttp3.Call.Factory handing on to an okhttp3.OkHttpClient
// built from the builder's settings, with its own dispatcher and the builder's pool.
package http;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import pool.ConnectionPool;

public final class HttpClient implements Call.Factory {
    public final Dispatcher dispatcher = new Dispatcher();
    public final ConnectionPool connectionPool;
    public final OkHttpClient delegate;

    public HttpClient(HttpClientBuilder builder) {
        this.connectionPool = builder.connectionPool;
        this.delegate = new OkHttpClient.Builder()
                .dispatcher(dispatcher.delegate)
                .connectionPool(connectionPool.delegate)
                .retryOnConnectionFailure(builder.retryOnConnectionFailure)
                .followRedirects(builder.followRedirects)
                .followSslRedirects(builder.followSslRedirects)
                .connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(builder.writeTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    public Call newCall(Request request) {
        return delegate.newCall(request);
    }
}
