// Replacement for okhttp's Dispatcher: hands on to okhttp3.Dispatcher. The limits are set on the
// fields, then applyLimits hands them on, which starts the calls that they now allow.
package http;

public final class Dispatcher {
    public final okhttp3.Dispatcher delegate = new okhttp3.Dispatcher();
    public int maxRequests = delegate.getMaxRequests();
    public int maxRequestsPerHost = delegate.getMaxRequestsPerHost();

    public void applyLimits() {
        delegate.setMaxRequests(maxRequests);
        delegate.setMaxRequestsPerHost(maxRequestsPerHost);
    }

    public void cancelAll() {
        delegate.cancelAll();
    }
}
