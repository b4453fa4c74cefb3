package datastore;

public final class DataState extends q1.c_2 {
    public DataState(Object value, int hashCode, int version) {
        super(value, hashCode, version);
    }

    @Override
    public String toString() {
        return "Data(" + value + ", version=" + a + ')';
    }
}
