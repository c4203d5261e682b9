// Stand-in for the Flutter webview plugin's client (part of the Flutter host, not served): it hands
// a page's request, or a client-certificate request, on to the Dart side over its channel.
package io.flutter.plugins.webviewflutter;

import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import io.flutter.plugin.common.MethodChannel;

public class WebViewClientProxyApi {
    public static class WebViewClientImpl {
        public final MethodChannel api;

        public WebViewClientImpl(MethodChannel api) {
            this.api = api;
        }

        public static void requestLoading(WebViewClientImpl client, WebView view, WebResourceRequest request) {
            client.api.invokeMethod("requestLoading", request);
        }

        public static void onReceivedClientCertRequest(WebViewClientImpl client, WebView view, ClientCertRequest request) {
            client.api.invokeMethod("onReceivedClientCertRequest", request);
        }
    }
}
