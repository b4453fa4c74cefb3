package internal;

/** Marks the constructors that take a defaults mask; never instantiated, always passed as null. */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
