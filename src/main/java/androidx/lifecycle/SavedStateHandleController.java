/*
 * Ties a saved-state handle to a registry under key and to a lifecycle. attachToLifecycle observes
 * the lifecycle and registers the handle's provider. ON_DESTROY stops the observing and marks the
 * controller detached.
 */
package androidx.lifecycle;

import androidx.savedstate.SavedStateRegistry;

public final class SavedStateHandleController implements LifecycleEventObserver {

    public final SavedStateHandle handle;
    public final String key;

    public boolean isAttached;

    public SavedStateHandleController(String key, SavedStateHandle handle) {
        this.key = key;
        this.handle = handle;
    }

    public final void attachToLifecycle(SavedStateRegistry registry, Lifecycle lifecycle) {

        // getClass throws NullPointerException on a null argument before any state changes.
        registry.getClass();
        lifecycle.getClass();

        // A repeated call fails with IllegalStateException without registering again.
        // ON_DESTROY clears isAttached, so attaching works again after that.
        if (this.isAttached) {
            throw new IllegalStateException("Already attached to lifecycleOwner");
        }

        this.isAttached = true;
        lifecycle.addObserver(this);
        registry.registerSavedStateProvider(key, handle.savedStateProvider);
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {

        if (event == Lifecycle.Event.ON_DESTROY) {

            isAttached = false;
            source.getLifecycle().removeObserver(this);
        }
    }

}
