package activity;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.ArrayList;

/**
 * Back presses go to the last added callback, or to the activity's own handling when there is
 * none. On API 33+ the window's dispatcher (setInvoker) gets a callback only while ours exist, so
 * system back still reaches onBackPressed otherwise.
 */
public final class BackDispatcher {
    private final Runnable fallback;
    private final ArrayList<Runnable> callbacks = new ArrayList<>();
    private OnBackInvokedDispatcher invoker;
    private OnBackInvokedCallback registered;

    public BackDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public void addCallback(Runnable callback) {
        callbacks.add(callback);
        updateInvoker();
    }

    public void removeCallback(Runnable callback) {
        // Only the first matching entry is removed, so a callback added twice stays in once.
        callbacks.remove(callback);
        updateInvoker();
    }

    public void onBackPressed() {
        if (callbacks.isEmpty()) {
            fallback.run();
        } else {
            // Only the newest callback runs, and earlier ones are never reached by this call.
            callbacks.get(callbacks.size() - 1).run();
        }
    }

    public void setInvoker(OnBackInvokedDispatcher dispatcher) {
        invoker = dispatcher;
        updateInvoker();
    }

    private void updateInvoker() {
        // Before setInvoker, changes touch only the list, and setInvoker registers later if
        // callbacks exist.
        if (invoker == null) {
            return;
        }
        // Our callback is registered on the first one added and unregistered when the last goes,
        // so the dispatcher holds at most one of ours.
        if (!callbacks.isEmpty() && registered == null) {
            registered = this::onBackPressed;
            invoker.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, registered);
        } else if (callbacks.isEmpty() && registered != null) {
            invoker.unregisterOnBackInvokedCallback(registered);
            registered = null;
        }
    }
}
