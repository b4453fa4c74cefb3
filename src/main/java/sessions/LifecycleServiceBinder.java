package sessions;

import android.content.Context;

/** Binds the app to the service that follows sessions across activity lifecycles. */
public interface LifecycleServiceBinder {
    /**
     * Takes an application context, so the binding is not tied to one activity.
     */
    void bindToService(Context appContext);
}
