package model;

/** Package names of the other UPI apps the merchant API can check for. */
public final class PackageInfoProvider {
    /**
     * Fixed package names; nothing here checks whether the apps are installed.
     */
    public String getGooglePayPackageName() {
        return "com.google.android.apps.nbu.paisa.user";
    }

    public String getPaytmPackageName() {
        return "net.one97.paytm";
    }
}
