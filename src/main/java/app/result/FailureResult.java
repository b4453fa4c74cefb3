package app.result;

/** A failed card validation, as posted to the screen. */
public final class FailureResult {
    public final ValidationError error;

    /**
     * The error is kept as given, and nothing here checks it for null.
     */
    public FailureResult(ValidationError error) {
        this.error = error;
    }
}
