package datastore;

/**
 * The state of a DataStore's data: UnInitialized, DataState, ReadException or Final. version is
 * its version (a later write has a higher one).
 */
public abstract class State {
    /**
     * UnInitialized uses -1 and Final uses Integer.MAX_VALUE; tryUpdate compares versions.
     */
    public final int version;

    protected State(int version) {
        this.version = version;
    }
}
