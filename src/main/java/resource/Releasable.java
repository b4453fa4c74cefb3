package resource;

/** Holds something that must be let go when its owner is done. */
public interface Releasable {
    /**
     * Called once the owner is done with the held resource.
     */
    void release();
}
