package errors;

/** An unchecked failure of the app's own code. */
public class AppException extends RuntimeException {
    public AppException(String message) {
        // Unchecked, so callers need not declare or catch it.
        super(message);
    }
}
