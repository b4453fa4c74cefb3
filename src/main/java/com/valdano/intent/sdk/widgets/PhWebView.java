package com.valdano.intent.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The payment page's web view: the page is a script app, so JavaScript and DOM storage are on. */
public class PhWebView extends WebView {
    public PhWebView(Context context) {
        // Passing null attrs sends both constructors through the settings below.
        this(context, null);
    }

    public PhWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
