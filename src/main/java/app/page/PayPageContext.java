package app.page;

import android.webkit.JavascriptInterface;

/** "PayPageContext" for the page: what it may read about the app and device. */
public final class PayPageContext {
    private String appInfo;

    /**
     * This is exposed to page script and returns null until setAppInfo has run.
     */
    @JavascriptInterface
    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }
}
