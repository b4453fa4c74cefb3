package analytics;

import model.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

/** One analytics event: its name at the top level and its attributes under "eventData". */
public class AnalyticsEvent extends JsonModel {
    public AnalyticsEvent() {
        try {
            // eventData is made first so that put() always finds it. The timestamp is in
            // milliseconds since the epoch, taken at construction.
            payload.put("eventData", new JSONObject());
            payload.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A top-level field such as the event name; value first, key second. */
    public void putString(String value, String key) {
        super.put(value, key);
    }

    /** An attribute of the event; value first, key second. */
    @Override
    public void put(Object value, String key) {
        // Attributes go under eventData; putString is the way to set a top-level field.
        JSONObject eventData = (JSONObject) getProperty("eventData");
        try {
            eventData.put(key, toJson(value));
        } catch (JSONException e) {
            // A non-finite number is dropped.
        }
    }

    /**
     * putValue, putParam and addSessionMetadata all store under eventData, exactly as put does.
     */
    public void putValue(Object value, String key) {
        put(value, key);
    }

    public void putParam(Object value, String key) {
        put(value, key);
    }

    public void addSessionMetadata(Object value, String key) {
        put(value, key);
    }

    public Object getProperty(String key) {
        return get(key);
    }

    public String serialize() {
        return toJsonString();
    }
}
