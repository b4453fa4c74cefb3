package injection;

import loader.EngineLoader;

/** Process-wide holder of the Flutter host's shared services. */
public final class ServiceLocator {
    private static ServiceLocator instance;

    public final EngineLoader flutterLoader = new EngineLoader();

    public static synchronized ServiceLocator instance() {
        // Created on first use under the class lock, so all callers share one loader.
        if (instance == null) instance = new ServiceLocator();
        return instance;
    }
}
