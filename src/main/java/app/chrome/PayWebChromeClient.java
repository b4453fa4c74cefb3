package app.chrome;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/** Chrome client of the payment page: its console goes to the log. */
public final class PayWebChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Log.d("PayWebChromeClient", message.sourceId() + ":" + message.lineNumber() + " " + message.message());
        // Returning true marks the message as handled, so the WebView does not log it a second
        // time.
        return true;
    }
}
