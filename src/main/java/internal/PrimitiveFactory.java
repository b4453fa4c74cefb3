/*
 * Builds the primitive object for a Key, throwing GeneralSecurityException on failure.
 */
package internal;

import keys.Key;
import java.security.GeneralSecurityException;

public interface PrimitiveFactory {
    Object constructPrimitive(Key key) throws GeneralSecurityException;
}
