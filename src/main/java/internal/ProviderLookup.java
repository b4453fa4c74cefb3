package internal;

import java.security.Provider;
import java.security.Security;

public final class ProviderLookup {
    /** The first installed provider with an AES-CMAC MAC, or null when none has one. */
    public static Provider find() {
        // Providers are tried in their installed preference order, and the first match wins.
        for (Provider provider : Security.getProviders()) {
            if (provider.getService("Mac", "AESCMAC") != null) {
                return provider;
            }
        }
        return null;
    }
}
