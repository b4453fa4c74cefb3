package app.result;

/** Why card details were rejected. */
public final class ValidationError {
    /**
     * This can be null: CardPaymentFlow passes an exception's message, which may be absent.
     */
    public final String reason;

    public ValidationError(String reason) {
        this.reason = reason;
    }
}
