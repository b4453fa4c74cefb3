package androidx.lifecycle;

/** Lifecycle observer: gets every event of the lifecycle it is added to. */
public interface x_2 {
    void j(z_2 source, n_2 event);
}
