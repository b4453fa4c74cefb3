package datastore;

/** The store's scope has ended: no more reads or writes. */
public final class Final extends State {
    public final Throwable finalException;

    public Final(Throwable finalException) {
        // With a MAX_VALUE version, Final replaces any cached data in tryUpdate.
        super(Integer.MAX_VALUE);
        this.finalException = finalException;
    }
}
