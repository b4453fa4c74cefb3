/*
 * An implementation supplies only parseSettings, and the inherited parse forwards to it unchanged,
 * so either entry point gives the same result.
 */
package settings;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkService;

/** Builds crash-reporting settings from the settings JSON. */
public interface SettingsJsonParser extends SettingsTransform {
    SettingsData parseSettings(SdkService currentTimeProvider, JSONObject json) throws JSONException;

    @Override
    default SettingsData parse(SdkService currentTimeProvider, JSONObject json) throws JSONException {
        return parseSettings(currentTimeProvider, json);
    }
}
