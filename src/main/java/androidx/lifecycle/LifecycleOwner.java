package androidx.lifecycle;

/** Something with a lifecycle (activity, fragment, fragment view). */
public interface LifecycleOwner {
    /**
     * The controllers and LiveData read the state through this on every event.
     */
    Lifecycle getLifecycle();
}
