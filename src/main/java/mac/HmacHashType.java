package mac;

/** The hash under an HMAC; the JCA name is "Hmac" + the constant's name. */
public enum HmacHashType {
    /**
     * The names are used as spelled: SHA256 gives "HmacSHA256".
     */
    SHA1, SHA224, SHA256, SHA384, SHA512
}
