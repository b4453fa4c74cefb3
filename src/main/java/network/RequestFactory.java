/*
 * Builds network requests. buildRequest adds app, device and session headers to the caller's map
 * when the context supplies an AppInfoProvider, then adds fixed SDK headers, and passes url,
 * method flag, headers and body through the context's FactoryMap to context.create to get a
 * NetworkRequest. The header map is changed in place, so the caller sees every added entry. init
 * keeps the SDK context and needs a ConfigProvider to be registered.
 */
package network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.events.FactoryMap;
import app.events.SdkContext;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import java.util.Map;

import provider.AppInfoProvider;
import provider.ConfigProvider;

public final class RequestFactory implements ObjectFactoryInitializationStrategy {
    /**
     * Set only by init; the static buildRequest uses its own context argument instead.
     */
    public SdkContext context;

    public static NetworkRequest buildRequest(String url, boolean isPost, Map<String, String> headers, String body, SdkContext context) {
        String str;
        // getClass acts as a null check here and below: a null map throws NullPointerException
        // before any header is added.
        headers.getClass();
        if (context != null) {
            AppInfoProvider appInfo = (AppInfoProvider) context.get(AppInfoProvider.class);
            if (appInfo != null) {
                try {
                    // The application context is resolved lazily from the SDK context.
                    Context appContext = appInfo.context;
                    // Falls back to the shared application context and caches it on appInfo;
                    // appInfo.sdkContext must be non-null or the check throws, and the catch below
                    // handles that.
                    if (appContext == null) {
                        SdkContext owner = appInfo.sdkContext;
                        owner.getClass();
                        appContext = SdkContext.applicationContext;
                        appInfo.context = appContext;
                    }

                    PackageManager packageManager = appContext.getPackageManager();
                    appContext = appInfo.context;
                    if (appContext == null) {
                        SdkContext owner = appInfo.sdkContext;
                        owner.getClass();
                        appContext = SdkContext.applicationContext;
                        appInfo.context = appContext;
                    }

                    // A failed lookup, such as a missing package or a null context, sends
                    // "unknown"; a null versionName instead reaches the check below and throws.
                    str = packageManager.getPackageInfo(appContext.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    str = "unknown";
                }

                str.getClass();
                headers.put("X-APP-VERSION", str);
                // X-OS-VERSION and X-SOURCE-PLATFORM-VERSION both carry the API level, for example
                // "33" on API 33.
                str = String.valueOf(Build.VERSION.SDK_INT);
                str.getClass();
                headers.put("X-OS-VERSION", str);
                str = Build.MODEL;
                str.getClass();
                headers.put("X-DEVICE-MODEL", str);
                str = Build.MANUFACTURER;
                str.getClass();
                headers.put("X-DEVICE-MANUFACTURER", str);

                try {
                    Context appContext = appInfo.context;
                    if (appContext == null) {
                        SdkContext owner = appInfo.sdkContext;
                        owner.getClass();
                        appContext = SdkContext.applicationContext;
                        appInfo.context = appContext;
                    }

                    PackageManager packageManager = appContext.getPackageManager();
                    appContext = appInfo.context;
                    if (appContext == null) {
                        SdkContext owner = appInfo.sdkContext;
                        owner.getClass();
                        appContext = SdkContext.applicationContext;
                        appInfo.context = appContext;
                    }

                    str = packageManager.getPackageInfo(appContext.getPackageName(), 0).packageName;
                } catch (Exception e) {
                    // As for the version, a failed lookup sends "unknown".
                    str = "unknown";
                }

                str.getClass();
                headers.put("X-MERCHANT-APP-ID", str);
                str = String.valueOf(Build.VERSION.SDK_INT);
                str.getClass();
                headers.put("X-SOURCE-PLATFORM-VERSION", str);
                // The static session id must be set, or its null check throws.
                str = SdkContext.sessionId;
                str.getClass();
                headers.put("X-SDK-SESSION-ID", str);
                // Feature-supplied headers overwrite any same-named entry added above, but the
                // fixed headers that follow overwrite them in turn, so a feature map holding
                // X-SOURCE still sends "sdk".
                if (SdkContext.getFeature("FEATURE_ENV_NETWORK_HEADERS") != null) {
                    Object extraHeaders = SdkContext.getFeature("FEATURE_ENV_NETWORK_HEADERS");
                    extraHeaders.getClass();
                    headers.putAll((Map) extraHeaders);
                }
            }
        }

        headers.put("Content-Type", "application/json");
        headers.put("X-CHANNEL-ID", "phonepe_android_sdk");
        headers.put("X-SOURCE-VERSION", "5.2.0");
        headers.put("X-SOURCE", "sdk");
        headers.put("X-SOURCE-PLATFORM", "android");
        // context must be non-null here; a null context skips the block above but then throws at
        // this check.
        context.getClass();
        FactoryMap params = (FactoryMap) context.get(FactoryMap.class);
        params.getClass();
        params.put("url", url);
        params.put("isPost", isPost);
        // One Boolean false turns off both cache flags for this request.
        Boolean noCache = false;
        params.put("useCache", noCache);
        params.put("defaultCache", noCache);
        params.put("headers", headers);
        params.put("body", body);
        // The context creates the object from these params, and the result is cast back to
        // NetworkRequest.
        ObjectFactoryInitializationStrategy request = context.create(NetworkRequest.class, params);
        request.getClass();
        return (NetworkRequest) request;
    }

    @Override
    public final boolean isCachingAllowed() {
        // Reports true for the caching flag, unlike the hostname verifier, which reports false.
        return true;
    }

    @Override
    public final void init(SdkContext sdkContext, FactoryMap params) {
        // Both the context and its ConfigProvider must be present, since getClass throws for
        // either null; the provider itself is not kept.
        sdkContext.getClass();
        this.context = sdkContext;
        ConfigProvider config = (ConfigProvider) sdkContext.get(ConfigProvider.class);
        config.getClass();
    }
}
