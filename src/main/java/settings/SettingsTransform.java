package settings;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkService;

/** Turns a settings JSON of one settings version into settings; expiry is counted from the clock given. */
public interface SettingsTransform {
    /**
     * Malformed JSON may surface as JSONException; LegacySettingsTransform ignores json entirely.
     */
    SettingsData parse(SdkService currentTimeProvider, JSONObject json) throws JSONException;
}
