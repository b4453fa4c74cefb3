/*
 * Handles WebView navigation for one of two hosts, chosen by the constructor. In both modes it
 * loads each requested URL itself and returns true so the WebView does not load it a second time.
 * Page-finished and error callbacks are passed on to WebViewClient.
 */
package app.webview;

import app.tasks.PayWebFragment;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;

import browser.WebViewHolder;

public final class BridgeWebViewClient extends WebViewClient {

    // 0: target is a PayWebFragment; 1: target is a WebViewHolder whose web view loads the URLs
    public final int mode;
    /**
     * The target is cast according to mode, so mode 1 requires a WebViewHolder.
     */
    public final Object target;

    public BridgeWebViewClient(PayWebFragment payWebFragment) {
        this.mode = 0;
        this.target = payWebFragment;
    }

    public BridgeWebViewClient(WebViewHolder webViewHolder) {
        this.mode = 1;
        this.target = webViewHolder;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            case 0:
                webView.loadUrl(webResourceRequest.getUrl().toString());
                // The URL is loaded above, so the WebView is told not to load it again.
                return true;
            default:
                ((WebViewHolder) this.target).binding.webView.loadUrl(webResourceRequest.getUrl().toString());
                return true;
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        switch (this.mode) {
            case 0:
                super.onPageFinished(webView, url);
                return;
            default:
                super.onPageFinished(webView, url);
                return;
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (this.mode) {
            case 0:
                // Only the base handling has an effect here. The values read afterwards are not
                // used.
                super.onReceivedError(view, request, error);
                error.toString();
                Objects.toString(request.getUrl());
                String requestUrl = request.getUrl().toString();
                String errorDescription = error.toString();
                String title = view.getTitle();
                return;
            default:
                super.onReceivedError(view, request, error);
                return;
        }
    }
}
