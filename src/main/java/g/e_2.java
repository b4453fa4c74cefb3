package g;

import logging.Logger;

/** What the SDK does with the payment app's answer to a bridge call. */
public final class e_2 {
    private e_2() {
    }

    /** Logs the answer against the action it was asked for; a null answer is logged as such. */
    public static void e(String response, String action) {
        Logger.f("SdkToApp", "got response for " + action + ": " + response, null);
    }
}
