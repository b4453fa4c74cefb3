package datastore;

/** A state holding data: the value, its hash when read or written, and the version. */
public final class DataState extends State {
    public final Object value;
    /**
     * Set by the caller, and DataStoreImpl always passes value.hashCode().
     */
    public final int hashCode;

    public DataState(Object value, int hashCode, int version) {
        super(version);
        this.value = value;
        this.hashCode = hashCode;
    }

    @Override
    public String toString() {
        return "Data(" + value + ", version=" + version + ')';
    }
}
