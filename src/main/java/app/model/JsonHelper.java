package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {
    private JsonHelper() {
    }

    /** Adds key to the event data, creating the "eventData" object in the payload when it is missing. */
    public static void addProperty(JSONObject eventData, Object payload, String key, Object value) {
        try {
            // A null eventData is created and put into payload first, so payload must then be a
            // JSONObject or the cast throws.
            if (eventData == null) {
                eventData = new JSONObject();
                ((JSONObject) payload).put("eventData", eventData);
            }
            eventData.put(key, value);
        } catch (JSONException e) {
            // A non-finite number is dropped.
        }
    }
}
