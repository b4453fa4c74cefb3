/*
 * Holds either a plain value or a Failure wrapping a throwable in one field. isFailure tells the
 * two apart by type, so getOrNull yields null on failure and exceptionOrNull yields null on
 * success.
 */
package results;

/** A call's outcome: a value, or the exception it failed with. */
public final class ResultValue {
    public final Object value;

    public ResultValue(Object value) {
        this.value = value;
    }

    public static ResultValue failure(Throwable exception) {
        return new ResultValue(new Failure(exception));
    }

    public boolean isFailure() {
        return value instanceof Failure;
    }

    public Object getOrNull() {
        return isFailure() ? null : value;
    }

    public Throwable exceptionOrNull() {
        return isFailure() ? ((Failure) value).exception : null;
    }

    @Override
    public String toString() {
        return isFailure() ? "Failure(" + exceptionOrNull() + ")" : "Success(" + value + ")";
    }

    /**
     * Package-private, so code outside this package cannot build one and pass it in as a success
     * value.
     */
    static final class Failure {
        final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
