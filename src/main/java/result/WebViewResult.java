package result;

/** What the payment page reported at its end: its response JSON, and whether the user cancelled. */
public final class WebViewResult {
    public final String response;
    /**
     * A boxed Boolean that may be null; unboxing a null throws NullPointerException.
     */
    public final Boolean isCancelled;

    public WebViewResult(String response, Boolean isCancelled) {
        this.response = response;
        this.isCancelled = isCancelled;
    }

    public String getResponse() {
        return response;
    }

    public Boolean isCancelled() {
        return isCancelled;
    }
}
