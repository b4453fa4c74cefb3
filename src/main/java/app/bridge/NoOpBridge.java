package app.bridge;

import android.webkit.JavascriptInterface;

/**
 * JavaScript interface exposing only a method that does nothing.
 */
public final class NoOpBridge {

    /**
     * Callable from page script; it takes no arguments, has no effect and returns nothing.
     */
    @JavascriptInterface
    public final void fakeMethod() { }

}
