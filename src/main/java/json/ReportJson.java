package json;

import model.CrashReport;
import org.json.JSONObject;

/** Writes crash reports as JSON; nested maps and lists become objects and arrays. */
public final class ReportJson {
    /**
     * Keeps no state, so this one instance is shared by all callers.
     */
    public static final ReportJson ENCODER = new ReportJson();

    public String encode(CrashReport report) {
        // Only report.fields is written; the other members of the report are not.
        return new JSONObject(report.fields).toString();
    }
}
