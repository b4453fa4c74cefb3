package browser;

import android.webkit.WebView;

import app.webview.BridgeWebViewClient;

/** A plain browser view: every link it follows stays inside its own web view. */
public final class WebViewHolder {
    public final Binding binding;

    public WebViewHolder(WebView webView) {
        this.binding = new Binding(webView);
        // The client is given this holder, so binding is assigned before it.
        webView.setWebViewClient(new BridgeWebViewClient(this));
    }

    public static final class Binding {
        public final WebView webView;

        public Binding(WebView webView) {
            this.webView = webView;
        }
    }
}
