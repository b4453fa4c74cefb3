package callbacks;

import com.valdano.intent.sdk.api.PhonePeKt;
import com.valdano.intent.sdk.api.ShowPhonePeCallback;
import org.json.JSONObject;

/**
 * Takes the payment app's shouldShowPhonePe reply (JSON with a boolean "result", or a plain
 * Boolean) and reports it together with the registration state taken before the request.
 */
public final class ShouldShowCallback {
    private final boolean isRegistered;
    private final ShowPhonePeCallback callback;

    public ShouldShowCallback(boolean isRegistered, ShowPhonePeCallback callback) {
        this.isRegistered = isRegistered;
        this.callback = callback;
    }

    public void onResponse(Object reply) {
        boolean show;
        if (reply instanceof Boolean) {
            // A Boolean reply is used as it is.
            show = (Boolean) reply;
        } else {
            try {
                // A string without "result", or a reply of any other type, gives false. Malformed
                // JSON is caught below.
                show = reply instanceof String && new JSONObject((String) reply).optBoolean("result");
            } catch (Exception e) {
                show = false;
            }
        }
        // isRegistered is the state captured at construction, not read again now.
        PhonePeKt.dispatchShowPhonePeResultSafely(isRegistered, callback, show);
    }
}
