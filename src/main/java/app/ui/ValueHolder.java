package app.ui;

/** A value a screen keeps for a later step (e.g. a saved pay response to replay). */
public final class ValueHolder<T> {
    /**
     * Mutable and unsynchronized: every holder of this instance sees the latest value set.
     */
    public T value;

    public ValueHolder(T value) {
        this.value = value;
    }
}
