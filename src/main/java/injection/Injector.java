package injection;

/** Process-wide holder of the engine's optional services; none is installed here. */
public final class Injector {
    private static Injector instance;

    /** Deferred component loading is not installed, so calls on its channel are answered with null. */
    public final Object deferredComponentManager = null;

    /**
     * Made on the first call. Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized Injector instance() {
        if (instance == null) {
            instance = new Injector();
        }
        return instance;
    }
}
