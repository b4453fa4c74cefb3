package securestorage;

/** Told how a storage migration (or the deleteAll standing in for it) ended. */
public interface PreferencesMigrationCallback {
    /**
     * result may be null, since deleteAll passes null on success.
     */
    void onSuccess(Object result);

    void onError(Exception e);
}
