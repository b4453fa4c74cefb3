package datastore;

/** Reading the data failed; the next read or update tries again. */
public final class ReadException extends State {
    public final Throwable readException;
    /** The same failure, under the name the state mappers read. */
    public final Throwable error;

    public ReadException(Throwable readException, int version) {
        super(version);
        this.readException = readException;
        // Both fields always refer to the same Throwable.
        this.error = readException;
    }
}
