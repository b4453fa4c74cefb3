/*
 * Rebuilds Parameters from a key-template serialization, throwing GeneralSecurityException when it
 * cannot.
 */
package internal;

import primitives.Parameters;
import java.security.GeneralSecurityException;

public interface ParametersParser {
    Parameters parseParameters(ProtoParametersSerialization serialization) throws GeneralSecurityException;
}
