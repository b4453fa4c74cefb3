package inject;

/** A factory for a value that already exists. */
public final class InstanceFactory implements Factory {
    public final Object instance;

    public InstanceFactory(Object instance) {
        this.instance = instance;
    }

    @Override
    public Object get() {
        // Always the object given at construction; nothing is made per call.
        return instance;
    }
}
