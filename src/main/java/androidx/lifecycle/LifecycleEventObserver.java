package androidx.lifecycle;

/** Lifecycle observer: gets every event of the lifecycle it is added to. */
public interface LifecycleEventObserver {
    /**
     * During a walk, the owner's state is already the final target, not this event's target.
     */
    void onStateChanged(LifecycleOwner source, Lifecycle.Event event);
}
