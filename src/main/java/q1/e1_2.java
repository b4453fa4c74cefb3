package q1;

/** A DataStore state; a is its version (a later write has a higher one). */
public abstract class e1_2 {
    public final int a;

    protected e1_2(int version) {
        this.a = version;
    }
}
