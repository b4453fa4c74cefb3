/*
 * Turns a Key into its proto serialization, throwing GeneralSecurityException on failure.
 */
package internal;

import keys.Key;
import java.security.GeneralSecurityException;

public interface KeySerializer {
    ProtoKeySerialization serializeKey(Key key) throws GeneralSecurityException;
}
