package transport;

/** Turns a value into what the transport sends (e.g. a report into its bytes). */
public interface Transformer {
    /**
     * Input and output are untyped; callers cast the result.
     */
    Object apply(Object value);
}
