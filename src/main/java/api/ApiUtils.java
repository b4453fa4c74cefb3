package api;

import app.events.SdkContext;

/** Values the SDK's API calls read from the object factory. */
public final class ApiUtils {
    private ApiUtils() {
    }

    /** The token getUserInstruments stored; null before it has run. */
    public static String getPrimerToken(SdkContext objectFactory) {
        // Reads the shared SdkContext store; a non-String value there makes this cast throw.
        return (String) objectFactory.getData("KEY_PRIMER_TOKEN");
    }
}
