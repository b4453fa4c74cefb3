package intents;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/** What a payment app put in the extras of a cancelled result, as JSON text. */
public final class IntentError {
    public final JSONObject extras;

    private IntentError(JSONObject extras) {
        this.extras = extras;
    }

    /** Null when the result has no data or no extras. */
    public static IntentError parse(Intent data) {
        Bundle bundle = data == null ? null : data.getExtras();
        // An empty bundle also gives null, the same as a result with no extras.
        if (bundle == null || bundle.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                // Every value is stored as its string form, so numbers and nested bundles lose
                // their type.
                json.put(key, String.valueOf(bundle.get(key)));
            }
        } catch (Exception e) {
            // Any failure while reading the extras gives null rather than a partial error.
            return null;
        }
        return new IntentError(json);
    }

    @Override
    public String toString() {
        return extras.toString();
    }
}
