package com.valdano.intent.sdk.api;

/** An installed app that handles upi://pay. */
public final class UPIApplicationInfo {
    private final String packageName;
    private final String applicationName;
    private final long version;

    public UPIApplicationInfo(String packageName, String applicationName, long version) {
        this.packageName = packageName;
        this.applicationName = applicationName;
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public long getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // The output lists all three fields in declaration order; a null name prints as the word
        // null through string concatenation.
        return "UPIApplicationInfo{packageName=" + packageName + ", applicationName=" + applicationName + ", version=" + version + "}";
    }
}
