/*
 * Turns a serialized key back into a Key, throwing GeneralSecurityException on failure.
 */
package internal;

import keys.Key;
import java.security.GeneralSecurityException;

public interface KeyParser {
    Key parseKey(Serialization serialization) throws GeneralSecurityException;
}
