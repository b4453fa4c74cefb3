package securestorage;

import android.content.Context;
import channel.RequestContext;

/** The plugin's encrypted preferences file. */
public final class SecureStorage {
    /** Preference key marking that the stored data needs no further migration. */
    public static final String MIGRATION_DONE = "FlutterSecureStorage.migrationComplete";

    public final StorageConfig options;

    public SecureStorage(StorageConfig options) {
        this.options = options;
    }

    /** Removes every stored value (the wrapped key too), then reports success. */
    public void deleteAll(RequestContext request, PreferencesMigrationCallback callback) {
        // clear() also drops MIGRATION_DONE; commit, not apply, so the wipe is on disk before
        // success is reported.
        request.context.getSharedPreferences(options.preferencesName(), Context.MODE_PRIVATE).edit().clear().commit();
        callback.onSuccess(null);
    }

    public static void completeMigration(RequestContext request) {
        // apply writes asynchronously, so the flag may not yet be on disk when this returns.
        request.context.getSharedPreferences(request.preferencesName, Context.MODE_PRIVATE).edit().putBoolean(MIGRATION_DONE, true).apply();
    }
}
