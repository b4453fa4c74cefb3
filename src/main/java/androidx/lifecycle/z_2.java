package androidx.lifecycle;

/** Something with a lifecycle (activity, fragment, fragment view). */
public interface z_2 {
    Lifecycle getLifecycle();
}
