package threading;

import java.util.List;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Supplies the main-looper dispatcher. kotlinx finds this class through
 * META-INF/services/kotlinx.coroutines.internal.MainDispatcherFactory, so Dispatchers.Main is the
 * same dispatcher.
 */
public final class MainDispatcherLoader implements MainDispatcherFactory {
    public static final MainCoroutineDispatcher dispatcher = ba.p_2.a;

    @Override
    public MainCoroutineDispatcher createDispatcher(List<? extends MainDispatcherFactory> allFactories) {
        return dispatcher;
    }

    @Override
    public int getLoadPriority() {
        return Integer.MAX_VALUE / 2;
    }

    @Override
    public String hintOnError() {
        return null;
    }
}
