package refs;

/** A mutable boolean shared between a frame and its callers. */
public final class BooleanBox {
    public boolean value;
}
