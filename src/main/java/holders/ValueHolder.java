package holders;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One value, tagged by kind: key material (an ImmutableBytes) in key builders (kind 13), and
 * an actor's pending-message counter (kind 27, an AtomicInteger).
 */
public final class ValueHolder {
    public final int kind;
    public Object value;

    public ValueHolder(int kind) {
        // Only kind 27 gets a fresh counter starting at 0; every other kind starts with null.
        this(kind, kind == 27 ? new AtomicInteger() : null);
    }

    public ValueHolder(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }
}
