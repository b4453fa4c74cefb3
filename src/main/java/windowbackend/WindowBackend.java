package windowbackend;

import android.app.Activity;

import java.util.concurrent.Executor;

import callbacks.Consumer;

/** Source of window layout information for an activity. */
public interface WindowBackend {
    void registerLayoutChangeCallback(Activity activity, Executor executor, Consumer<Object> callback);

    /**
     * Takes the same callback object that was registered.
     */
    void unregisterLayoutChangeCallback(Consumer<Object> callback);
}
