/*
 * Converts in both directions between AES-SIV variants and output prefix types.
 */
package conversion;

import aead.AeadVariant;
import java.security.GeneralSecurityException;
import proto.OutputPrefixType;

/** AES-SIV variant <-> proto output prefix type; LEGACY reads back as CRUNCHY. */
public final class VariantConverter {
    public static OutputPrefixType toOutputPrefixType(AeadVariant variant) {
        // Covers each variant, so every variant maps to exactly one prefix type.
        return switch (variant) {
            case TINK -> OutputPrefixType.TINK;
            case CRUNCHY -> OutputPrefixType.CRUNCHY;
            case NO_PREFIX -> OutputPrefixType.RAW;
        };
    }

    public static AeadVariant toVariant(OutputPrefixType type) throws GeneralSecurityException {
        return switch (type) {
            case TINK -> AeadVariant.TINK;
            // LEGACY and CRUNCHY both become CRUNCHY, so a LEGACY key converts back as CRUNCHY.
            case CRUNCHY, LEGACY -> AeadVariant.CRUNCHY;
            case RAW -> AeadVariant.NO_PREFIX;
            // Any other type throws, with its ordinal in the message.
            default -> throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + type.ordinal());
        };
    }
}
