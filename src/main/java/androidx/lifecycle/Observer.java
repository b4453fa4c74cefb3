package androidx.lifecycle;

/** Gets each new value of a LiveData it observes. */
public interface Observer<T> {
    /**
     * Called on the main thread. The value is null when null was set.
     */
    void onChanged(T value);
}
