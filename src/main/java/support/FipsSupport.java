package support;

/**
 * FIPS compatibility of an algorithm: kind 1 has no FIPS validation, kind 2 needs the
 * BoringCrypto FIPS module. No such module exists here, so either is usable only while FIPS-only
 * mode is off.
 */
public final class FipsSupport {
    /**
     * volatile, so a switch to FIPS-only mode is seen by every thread on its next check.
     */
    public static volatile boolean onlyFips;

    public static boolean isCompatible(int kind) {
        return !onlyFips;
    }

    public static boolean isAvailable(int kind) {
        return isCompatible(kind);
    }
}
