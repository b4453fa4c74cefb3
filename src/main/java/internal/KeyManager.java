package internal;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import java.security.GeneralSecurityException;

/** Makes the primitive of one key type from a serialized key proto. */
public interface KeyManager {
    /**
     * serializedKey holds the key proto's bytes. Unusable keys fail with GeneralSecurityException.
     */
    Object getPrimitive(ByteString serializedKey) throws GeneralSecurityException;
}
