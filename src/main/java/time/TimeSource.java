package time;

/** The wall clock, in milliseconds since the epoch. */
public interface TimeSource {
    /**
     * Each call reads the clock afresh; two calls may differ.
     */
    long now();
}
