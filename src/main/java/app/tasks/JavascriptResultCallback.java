/*
 * Receives a WebView JavaScript evaluation result and only casts it to String.
 */
package app.tasks;

import android.webkit.ValueCallback;

public final class JavascriptResultCallback implements ValueCallback {
    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        String str = (String) obj;
    }
}
