package q1;

/** A state holding data: the value, its hash when read or written, and the version. */
public class c_2 extends datastore.State {
    public final Object value;
    public final int b;

    public c_2(Object value, int hashCode, int version) {
        super(version);
        this.value = value;
        this.b = hashCode;
    }
}
