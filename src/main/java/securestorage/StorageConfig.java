package securestorage;

/** Secure storage options: the preferences file and whether to wipe data on a failed migration. */
public final class StorageConfig {
    public final String sharedPreferencesName;
    public final boolean resetOnError;

    public StorageConfig(String sharedPreferencesName, boolean resetOnError) {
        this.sharedPreferencesName = sharedPreferencesName;
        this.resetOnError = resetOnError;
    }

    public String preferencesName() {
        // A null or empty name gives the default file "FlutterSecureStorage"; any other name is
        // used as is.
        return sharedPreferencesName == null || sharedPreferencesName.isEmpty() ? "FlutterSecureStorage" : sharedPreferencesName;
    }
}
