package com.valdano.intent.sdk.api;

import org.json.JSONObject;

public enum UserValidityStatus {
    VALID,
    INVALID;

    public static String getValidityStatus(boolean valid) {
        // The enum name is returned, so callers compare against the strings "VALID" and "INVALID".
        return (valid ? VALID : INVALID).name();
    }

    /** The payment app's reply is JSON with a boolean "result"; anything else counts as invalid. */
    public static String fromReply(Object reply) {
        try {
            // A Boolean reply counts as invalid here; only a JSON string with "result" true is
            // valid.
            return getValidityStatus(reply instanceof String && new JSONObject((String) reply).optBoolean("result"));
        } catch (Exception e) {
            return getValidityStatus(false);
        }
    }
}
