package logging;

/** What the SDK does with the payment app's answer to a bridge call. */
public final class BridgeLog {
    private BridgeLog() {
    }

    /** Logs the answer against the action it was asked for; a null answer is logged as such. */
    public static void logResponse(String response, String action) {
        // Debug level. String concatenation prints a null response as "null".
        Logger.log("SdkToApp", "got response for " + action + ": " + response, null);
    }
}
