package tuples;

/** A key and a value, as the bridge code builds maps and JSON from them. */
public final class BridgePair {
    /**
     * Both fields are set once and may be null; nothing here checks them.
     */
    public final Object key;
    public final Object value;

    public BridgePair(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
