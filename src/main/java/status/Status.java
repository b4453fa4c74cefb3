package status;

/** Statuses reported to the page's JS callbacks. */
public enum Status {
    /**
     * Launch outcomes, a catch-all failure, then the opened app's result.
     */
    APP_INTENT_LAUNCH_SUCCESS,
    APP_INTENT_LAUNCH_FAILED,
    GENERIC_EXCEPTION,
    RESULT_CANCELLED,
    RESULT_OK
}
