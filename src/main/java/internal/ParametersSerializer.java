/*
 * Writes Parameters out as a key-template serialization, throwing GeneralSecurityException when it
 * cannot.
 */
package internal;

import primitives.Parameters;
import java.security.GeneralSecurityException;

public interface ParametersSerializer {
    ProtoParametersSerialization serializeParameters(Parameters parameters) throws GeneralSecurityException;
}
