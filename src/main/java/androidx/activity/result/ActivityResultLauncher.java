package androidx.activity.result;

/** Starts the request it was registered for; unregister() removes it, after which results are dropped. */
public abstract class ActivityResultLauncher<I> {
    /**
     * In BaseActivity's launcher this throws IllegalStateException once unregister() has been
     * called.
     */
    public abstract void launch(I input);

    public abstract void unregister();
}
