package firebaseapp;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

/** A named app instance of the Firebase SDK; names are unique while the app is alive. */
public final class AppHandle {
    /**
     * Live apps by name. Every access synchronizes on this map, which also guards deleted.
     */
    private static final Map<String, AppHandle> APPS = new HashMap<>();

    public final Context context;
    public final String name;
    private boolean deleted;

    private AppHandle(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public static AppHandle initializeApp(Context context, String name) {
        synchronized (APPS) {
            // A name held by a live app is refused. A deleted app's name can be used again.
            if (APPS.containsKey(name)) throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
            AppHandle app = new AppHandle(context, name);
            APPS.put(name, app);
            return app;
        }
    }

    public static AppHandle getInstance(String name) {
        synchronized (APPS) {
            AppHandle app = APPS.get(name);
            if (app == null) throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
            return app;
        }
    }

    /** Frees the name for a new app; isDeleted() tells callers holding this one. */
    public void delete() {
        synchronized (APPS) {
            // Without this guard, a second delete could remove a newer app that has taken the same
            // name.
            if (deleted) return;
            deleted = true;
            APPS.remove(name);
        }
    }

    public boolean isDeleted() {
        synchronized (APPS) {
            return deleted;
        }
    }
}
