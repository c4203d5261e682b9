// Replacement for okhttp's OkHttpClient.Builder: the settings that HttpClient hands on to okhttp.
// Timeouts are in milliseconds.
package http;

import pool.ConnectionPool;

public final class HttpClientBuilder {
    public ConnectionPool connectionPool;
    public boolean retryOnConnectionFailure;
    public boolean followRedirects;
    public boolean followSslRedirects;
    public long connectTimeout;
    public long readTimeout;
    public long writeTimeout;
}
