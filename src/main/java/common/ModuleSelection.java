package common;

/** Which copy of a module to load: 1 remote, -1 local, 0 none; with the versions found. */
public final class ModuleSelection {
    public int localVersion;
    public int remoteVersion;
    /**
     * The versions stay 0 when no copy was found.
     */
    public int selection;
}
