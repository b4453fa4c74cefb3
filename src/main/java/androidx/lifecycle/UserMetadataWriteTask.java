package androidx.lifecycle;

/** Merged task by kind; 13: writes the user data (user id) of a crash-reporting UserMetadata to disk if it changed. */
public final class UserMetadataWriteTask implements Runnable {
    public final int kind;
    public final Object target;

    public UserMetadataWriteTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * run ignores kind; target must be a metadata.UserMetadata, or the cast throws.
     */
    @Override
    public void run() {
        ((metadata.UserMetadata) target).serializeUserDataIfNeeded();
    }
}
