package supply;

/** Supplies an instance on demand. */
public interface InstanceSupplier {
    /**
     * Called on each demand; nothing here caches the instance.
     */
    Object get();
}
