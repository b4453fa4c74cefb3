package config;

import android.net.Uri;

public final class UpiConstants {
    /** The intent data every UPI payment app handles. */
    public static final Uri upiUri = Uri.parse("upi://pay");

    /**
     * Only static constants, so no instances are made.
     */
    private UpiConstants() {
    }
}
