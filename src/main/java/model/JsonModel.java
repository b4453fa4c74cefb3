package model;

import app.events.FactoryMap;
import app.events.SdkContext;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A model backed by one JSON object; requests, responses and events of the SDK extend it. */
public class JsonModel implements ObjectFactoryInitializationStrategy {
    public SdkContext objectFactory;
    public JSONObject payload = new JSONObject();

    /** Null when the text is null or not a JSON object. */
    public static <T extends JsonModel> T fromJson(String json, SdkContext context, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject parsed = new JSONObject(json);
            // Without a context the type needs a no-argument constructor; a build or parse failure
            // returns null.
            T model = context != null ? context.create(type, null) : type.getDeclaredConstructor().newInstance();
            // The parsed object replaces whatever payload the new instance got from its
            // constructor or init.
            model.payload = parsed;
            return model;
        } catch (JSONException | ReflectiveOperationException e) {
            return null;
        }
    }

    /** The raw JSON value, with JSON null read as null. */
    public Object get(String key) {
        Object value = payload.opt(key);
        // Missing keys also read as null, so an absent key and JSON null look the same.
        return value == JSONObject.NULL ? null : value;
    }

    /** Value first, key second. Maps, lists and models are stored as JSON. */
    public void put(Object value, String key) {
        try {
            // Values that are neither JSON types nor maps, collections or models are stored as
            // their string form.
            payload.put(key, toJson(value));
        } catch (JSONException e) {
            // Only a non-finite number is refused; the key is left unset.
        }
    }

    public String toJsonString() {
        return payload.toString();
    }

    protected static Object toJson(Object value) {
        if (value instanceof JsonModel) {
            return ((JsonModel) value).payload;
        }
        // JSONObject.wrap turns maps and collections into JSONObject or JSONArray, and null into
        // JSONObject.NULL.
        if (value instanceof Map || value instanceof Collection || value == null) {
            return JSONObject.wrap(value);
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Number
                || value instanceof Boolean || value instanceof String) {
            return value;
        }
        // Anything else, enums included, is stored through String.valueOf.
        return String.valueOf(value);
    }

    @Override
    public boolean isCachingAllowed() {
        // Models are not to be cached by the object factory.
        return false;
    }

    @Override
    public void init(SdkContext sdkContext, FactoryMap params) {
        // Keeps the context only; the payload is left as it is.
        this.objectFactory = sdkContext;
    }
}
