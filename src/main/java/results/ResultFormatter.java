package results;

import org.json.JSONException;
import org.json.JSONObject;

import status.Status;

/** Builds the JSON a bridge call hands back to the page. */
public final class ResultFormatter {
    private ResultFormatter() {
    }

    /** E.g. (RESULT_CANCELLED, "x") gives {"status":"RESULT_CANCELLED","error":"x"}; a null error is left out. */
    public static String format(Status status, String error) {
        try {
            // A null status throws at name(); the page sees the enum constant's name as the
            // status.
            return new JSONObject().put("status", status.name()).put("error", error).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
