/*
 * Collects the package name, app version, OS level and device model and maker into a JSON string
 * for request headers. The context comes from the field when it is set, and otherwise from
 * SdkContext's application context at call time. init only records the SDK context.
 * isCachingAllowed returns true, so the factory may reuse one instance.
 */
package provider;

import android.content.Context;
import android.os.Build;

import app.events.FactoryMap;
import app.events.SdkContext;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import org.json.JSONException;
import org.json.JSONObject;

/** The merchant app and device the SDK runs in; the context is resolved lazily from the SDK context. */
public final class AppInfoProvider implements ObjectFactoryInitializationStrategy {
    public Context context;
    public SdkContext sdkContext;

    /** The app and device facts the request headers carry, as JSON text. */
    public String info() {
        // This is read on each call, so a context assigned after construction is picked up.
        Context context = this.context != null ? this.context : SdkContext.applicationContext;
        JSONObject info = new JSONObject();
        try {
            info.put("packageName", context.getPackageName());
            String version;
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                // A failed package lookup is not fatal. The version then reads "unknown", as it
                // also does for a null versionName.
                version = null;
            }
            info.put("appVersion", version == null ? "unknown" : version);
            info.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            info.put("deviceModel", Build.MODEL);
            info.put("deviceManufacturer", Build.MANUFACTURER);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info.toString();
    }

    @Override
    public boolean isCachingAllowed() {
        return true;
    }

    @Override
    public void init(SdkContext sdkContext, FactoryMap params) {
        this.sdkContext = sdkContext;
    }
}
