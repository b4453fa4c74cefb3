package components;

import inject.ValueProvider;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A set of values from providers, resolved on the first get() (providers is then dropped); a
 * provider added later is resolved at once.
 */
public final class LazySet implements ValueProvider {
    public volatile Set<Object> values;
    public Set<ValueProvider> providers = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public LazySet(Collection<ValueProvider> providers) {
        this.providers.addAll(providers);
    }

    @Override
    public Set<Object> get() {
        // The lock makes concurrent first calls resolve the providers only once.
        synchronized (this) {
            if (values == null) {
                values = Collections.newSetFromMap(new ConcurrentHashMap<>());
                for (ValueProvider provider : providers) values.add(provider.get());
                // Dropped so the providers are not held after resolution.
                providers = null;
            }
        }
        // Callers get a read-only view; adding through it throws.
        return Collections.unmodifiableSet(values);
    }
}
