package dart;

/** Which Dart function an engine runs, and from which bundle. */
public final class EntrypointSpec {
    public final String pathToBundle;
    public final String dartEntrypoint;

    public EntrypointSpec(String pathToBundle, String dartEntrypoint) {
        this.pathToBundle = pathToBundle;
        this.dartEntrypoint = dartEntrypoint;
    }

    @Override
    public String toString() {
        // Used only for display. equals stays identity, since it is not overridden.
        return "DartEntrypoint( bundle path: " + pathToBundle + ", function: " + dartEntrypoint + " )";
    }
}
