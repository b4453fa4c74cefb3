package webview;

/** The answer to the cancel-payment dialog. */
public enum DialogAction {
    /**
     * The only two answers; code switching on them should cover both.
     */
    DISMISSED,
    CONFIRMED
}
