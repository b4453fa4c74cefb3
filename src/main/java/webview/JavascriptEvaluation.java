package webview;

/** A script the page fragment runs in its web view. */
public final class JavascriptEvaluation {
    /**
     * Stored as given; the constructor does not check for null.
     */
    public final String script;

    public JavascriptEvaluation(String script) {
        this.script = script;
    }
}
