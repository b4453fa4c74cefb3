package app.events;

import analytics.FailureReason;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import model.JsonModel;
import org.json.JSONObject;

/**
 * The SDK's object factory. Values live in one static store shared by every instance (init clears
 * it), so a context rebuilt from a parcel sees what init stored. Classes whose init strategy says
 * so are kept as process-wide singletons; everything else is made fresh on each request.
 */
public final class SdkContext implements Parcelable {
    // One application context under the three names the callers read; set through setAppContext.
    public static Context appContext;
    public static Context context;
    public static Context applicationContext;
    public static String sessionId;
    public static final Cache cache = new Cache();
    /**
     * Keyed by class, not by context, so a cached object outlives the context that made it.
     */
    private static final Map<Class<?>, Object> singletons = new ConcurrentHashMap<>();

    public static final class Cache {
        /**
         * Single calls are synchronized, but iteration needs synchronized(map), as in
         * writeToParcel.
         */
        public final Map<String, Object> map = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    /** A new context starts a new SDK session. */
    public SdkContext() {
        // Static field: every construction replaces the session id that all instances see.
        sessionId = UUID.randomUUID().toString();
    }

    private SdkContext(Parcel in) {
        String parcelledSession = in.readString();
        // Only Serializable values were written, so other values are absent after a restore.
        Bundle values = in.readBundle(SdkContext.class.getClassLoader());
        // A live process keeps its own values; the parcel only refills a store lost with the process.
        if (sessionId == null) sessionId = parcelledSession;
        if (values != null) {
            for (String key : values.keySet()) {
                if (!cache.map.containsKey(key)) cache.map.put(key, values.get(key));
            }
        }
    }

    public static void setAppContext(Context app) {
        appContext = app;
        context = app;
        applicationContext = app;
    }

    public Context getApplicationContext() {
        return appContext;
    }

    public String getSessionId() {
        return sessionId;
    }

    // Key-value store: every accessor name the callers use reads the same map.
    public void put(Object value, String key) {
        cache.map.put(key, value);
    }

    /** Kotlin callers reach the store through the class name too. */
    public static void put(Object value, CharSequence key) {
        cache.map.put(key.toString(), value);
    }

    public Object get(String key) {
        return cache.map.get(key);
    }

    public Object getData(String key) {
        return cache.map.get(key);
    }

    public Object getFromCache(String key) {
        return cache.map.get(key);
    }

    public static Object getValue(String key) {
        return cache.map.get(key);
    }

    public static Object getFeature(String key) {
        return cache.map.get(key);
    }

    public static Object getCached(String key) {
        return cache.map.get(key);
    }

    public static void putCached(Object value, String key) {
        cache.map.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T lookup(String key) {
        return (T) cache.map.get(key);
    }

    /** A stored value wins; otherwise the app's manifest meta-data is asked. */
    public static Object getMetadata(String key) {
        Object value = cache.map.get(key);
        // A missing key and a stored null both fall through to the meta-data. Without an app
        // context, the result is null.
        if (value != null || appContext == null) return value;
        try {
            Bundle meta = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Returns the meta-data value with the type the manifest gave it, unconverted.
            return meta == null ? null : meta.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // Object factory.
    public <T> T get(Class<T> type) {
        return create(type, null);
    }

    public <T> T getService(Class<T> type) {
        return create(type, null);
    }

    public <T> T create(Class<T> type) {
        return create(type, null);
    }

    public <T> T create(Class<T> type, FactoryMap params) {
        // Asking for SdkContext or any supertype, such as Parcelable, returns this context itself.
        if (type.isInstance(this)) return type.cast(this);
        Object single = singletons.get(type);
        // A cached singleton is returned as is, and params are ignored.
        if (single != null) return type.cast(single);
        T made = newInstance(type);
        if (made instanceof ObjectFactoryInitializationStrategy) {
            ObjectFactoryInitializationStrategy strategy = (ObjectFactoryInitializationStrategy) made;
            // init runs before caching; a null params becomes an empty FactoryMap.
            strategy.init(this, params != null ? params : new FactoryMap());
            if (strategy.isCachingAllowed()) {
                // Two threads may build the same class at once. putIfAbsent keeps the first
                // instance, and the other is dropped after its init has run.
                Object first = singletons.putIfAbsent(type, made);
                if (first != null) return type.cast(first);
            }
        }
        return made;
    }

    private <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor;
            try {
                // A no-argument constructor is used first, otherwise one taking SdkContext.
                // setAccessible allows private constructors.
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (NoSuchMethodException e) {
                constructor = type.getDeclaredConstructor(SdkContext.class);
                constructor.setAccessible(true);
                return constructor.newInstance(this);
            }
        } catch (ReflectiveOperationException e) {
            // This catches a missing constructor of either form, and any exception a constructor
            // throws.
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    /** The SDK's canned response for a status code, e.g. USER_CANCEL. */
    public JsonModel getResponse(String statusCode) {
        // quote escapes the code, so "USER_CANCEL" yields {"statusCode":"USER_CANCEL"} and any
        // code gives valid JSON.
        return JsonModel.fromJson("{\"statusCode\":" + JSONObject.quote(statusCode) + "}", this, JsonModel.class);
    }

    public FailureReason createFailureReason(String reason) {
        return (FailureReason) JsonModel.fromJson("{\"failureReason\":" + JSONObject.quote(reason) + "}", this, FailureReason.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // readString returns the same value, including a null.
        out.writeString(sessionId);
        Bundle values = new Bundle();
        // Iterating a synchronizedMap needs its lock; otherwise a concurrent put can throw
        // ConcurrentModificationException.
        synchronized (cache.map) {
            for (Map.Entry<String, Object> e : cache.map.entrySet()) {
                // Only Serializable values travel; any other stored object stays behind.
                if (e.getValue() instanceof Serializable) values.putSerializable(e.getKey(), (Serializable) e.getValue());
            }
        }
        out.writeBundle(values);
    }

    public static final Creator<SdkContext> CREATOR = new Creator<SdkContext>() {
        @Override
        public SdkContext createFromParcel(Parcel in) {
            return new SdkContext(in);
        }

        @Override
        public SdkContext[] newArray(int size) {
            return new SdkContext[size];
        }
    };
}
