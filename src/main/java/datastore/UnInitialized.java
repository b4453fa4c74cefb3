/*
 * Singleton starting state before any read, at version -1.
 */
package datastore;

/** Nothing read yet. */
public final class UnInitialized extends State {
    public static final UnInitialized INSTANCE = new UnInitialized();

    private UnInitialized() {
        super(-1);
    }
}
