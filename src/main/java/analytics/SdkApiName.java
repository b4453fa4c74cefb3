package analytics;

/** The merchant API that was entered, as reported in SDK error events. */
public enum SdkApiName {
    SDK_GET_SAVED_INSTRUMENTS,
    /**
     * An entry point that is not listed here can't be named in error events.
     */
    LINK_SAVED_INSTRUMENTS_STARTED
}
