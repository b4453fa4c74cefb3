package callbacks;

/** Receives values one at a time. */
public interface Consumer<T> {
    void accept(T value);
}
