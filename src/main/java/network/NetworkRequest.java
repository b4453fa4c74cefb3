/*
 * Holds one HTTP request's settings, which init copies from the parameter map. isCachingAllowed
 * returns false.
 */
package network;

import app.events.FactoryMap;
import app.events.SdkContext;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import java.util.Map;

/** One HTTP request, filled from the parameters RequestFactory gives the SDK context. */
public final class NetworkRequest implements ObjectFactoryInitializationStrategy {
    public String url;
    public boolean isPost;
    public boolean useCache;
    public Map<String, String> headers;
    public String body;

    @Override
    public boolean isCachingAllowed() {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(SdkContext sdkContext, FactoryMap params) {
        url = (String) params.get("url");
        // Only Boolean.TRUE sets the flag. A missing key, null or the string "true" leaves it
        // false.
        isPost = Boolean.TRUE.equals(params.get("isPost"));
        useCache = Boolean.TRUE.equals(params.get("useCache"));
        // The cast is unchecked, so entries are not verified to be strings. A missing entry leaves
        // headers null.
        headers = (Map<String, String>) params.get("headers");
        body = (String) params.get("body");
    }
}
