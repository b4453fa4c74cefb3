package checks;

import java.security.GeneralSecurityException;

public final class Failures {
    /** Always throws: a crypto operation refused with {@code message}. */
    public static void fail(String message) throws GeneralSecurityException {
        // This exception is checked, so callers must declare or handle GeneralSecurityException.
        throw new GeneralSecurityException(message);
    }
}
