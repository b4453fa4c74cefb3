package metadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicMarkableReference;
import org.json.JSONException;
import org.json.JSONObject;
import strings.KeyValues;
import workers.Workers;

/**
 * User data attached to crash reports. The user id's mark means "changed since last written";
 * it is written to dir/user-data on the disk worker.
 */
public final class UserMetadata {
    /** Also the lock for reading and writing the id. */
    public final AtomicMarkableReference<String> userId = new AtomicMarkableReference<>(null, false);
    public final Workers workers;
    private final File dir;
    /**
     * Sorted by key and guarded by this object's monitor, like the synchronized methods below.
     */
    private final Map<String, String> customKeys = new TreeMap<>();

    public UserMetadata(File dir, Workers workers) {
        this.dir = dir;
        this.workers = workers;
    }

    public String getUserId() {
        return userId.getReference();
    }

    public synchronized void setCustomKey(String key, String value) {
        // Key and value both pass through KeyValues.sanitize with 1024 first, so two keys equal
        // after that share one entry and the last value wins.
        customKeys.put(KeyValues.sanitize(1024, key), KeyValues.sanitize(1024, value));
    }

    public synchronized Map<String, String> getCustomKeys() {
        // A copy, so callers can iterate it without holding the lock.
        return new TreeMap<>(customKeys);
    }

    /** Writes the id if it changed since the last write; the mark is cleared first. */
    public void serializeUserDataIfNeeded() {
        String id;
        // Read and clear under the id's lock, so a set that races with this write marks it again
        // and is written next time.
        synchronized (userId) {
            if (!userId.isMarked()) return;
            id = userId.getReference();
            userId.set(id, false);
        }
        // The write runs outside the lock. A failure is only logged, and the mark stays cleared,
        // so nothing is written again until the id changes.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "user-data"))) {
            out.write(new JSONObject().put("userId", id == null ? JSONObject.NULL : id)
                    .toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            android.util.Log.w("FirebaseCrashlytics", "Error serializing user metadata.", e);
        }
    }
}
