/*
 * Strips PEM armour from the key, then RSA-OAEP encrypts the UTF-8 value.
 */
package crypto;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import javax.crypto.Cipher;

/** Encrypts card fields with the merchant-supplied RSA public key (Base64 X.509), Base64 out. */
public final class CardEncryption {
    private CardEncryption() {
    }

    public static String encrypt(String value, String publicKey) {
        try {
            // PEM header and footer lines and all whitespace are removed, so a full PEM block or
            // bare Base64 both decode.
            byte[] der = Base64.decode(publicKey.replaceAll("-----[A-Z ]+-----|\\s", ""), Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Bad Base64, a bad key, or a value too long for the key becomes one
            // IllegalArgumentException keeping the original as cause.
            throw new IllegalArgumentException("card data could not be encrypted with the given key", e);
        }
    }
}
