/*
 * AES-CMAC key that checks its bytes and id against the parameters on construction and works out
 * its output prefix once, so PrfMac reads ready fields.
 */
package mackeys;

import bytes.ImmutableBytes;
import java.security.GeneralSecurityException;
import keys.Key;

/** An AES-CMAC key: parameters, key bytes, id and the output prefix they give. */
public final class AesCmacKey implements Key {
    public final AesCmacParameters parameters;
    public final ImmutableBytes keyBytes;
    public final Integer idRequirement;
    public final ImmutableBytes outputPrefix;

    public AesCmacKey(AesCmacParameters parameters, ImmutableBytes keyBytes, Integer idRequirement) throws GeneralSecurityException {
        if (keyBytes.data.length != parameters.keySizeBytes) {
            throw new GeneralSecurityException("Key size mismatch");
        }
        // An id must be given exactly when the variant adds a prefix: NO_PREFIX with id 7 throws,
        // and TINK with a null id throws.
        if (parameters.hasIdRequirement() != (idRequirement != null)) {
            throw new GeneralSecurityException("ID requirement does not match the parameters");
        }
        this.parameters = parameters;
        this.keyBytes = keyBytes;
        this.idRequirement = idRequirement;
        this.outputPrefix = parameters.variant.prefix(idRequirement);
    }
}
