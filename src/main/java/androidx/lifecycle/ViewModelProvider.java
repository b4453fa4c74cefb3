package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Hands out the view model of a class from its owner's store, building it once through the
 * factory; later calls with the same class get the same object while the owner's store lives.
 */
public class ViewModelProvider {
    private static final String DEFAULT_KEY = "androidx.lifecycle.ViewModelProvider.DefaultKey";

    /** Factory that needs only the model class. */
    public interface Factory extends ViewModelFactory {
        <T extends ViewModel> T create(Class<T> modelClass);

        @Override
        default ViewModel create(Class modelClass, CreationExtras extras) {
            // The extras are dropped; only the class reaches create(Class).
            return create(modelClass);
        }
    }

    /** Builds a model through its public no-argument constructor. */
    public static final ViewModelFactory NEW_INSTANCE = (modelClass, extras) -> {
        try {
            // getDeclaredConstructor also finds a non-public constructor, but newInstance then
            // throws IllegalAccessException, which is wrapped below.
            return (ViewModel) modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    };

    private final ViewModelStore store;
    private final ViewModelFactory factory;

    public ViewModelProvider(ViewModelStoreOwner owner) {
        this(owner.getViewModelStore(), NEW_INSTANCE);
    }

    public ViewModelProvider(ViewModelStoreOwner owner, ViewModelFactory factory) {
        this(owner.getViewModelStore(), factory);
    }

    public ViewModelProvider(ViewModelStore store, ViewModelFactory factory) {
        this.store = store;
        this.factory = factory;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        // Local and anonymous classes have no canonical name. The key is the default key, a colon
        // and the canonical name, e.g.
        // "androidx.lifecycle.ViewModelProvider.DefaultKey:a.b.MyModel".
        String name = modelClass.getCanonicalName();
        if (name == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        return get(DEFAULT_KEY + ":" + name, modelClass);
    }

    public <T extends ViewModel> T get(String key, Class<T> modelClass) {
        ViewModel existing = store.get(key);
        // A null entry, or a model of another class under the same key, falls through; put then
        // clears the displaced model.
        if (modelClass.isInstance(existing)) {
            return modelClass.cast(existing);
        }
        // If the factory returns another class, this cast throws before anything is stored.
        T created = modelClass.cast(factory.create(modelClass, new CreationExtras()));
        store.put(key, created);
        return created;
    }
}
