package state;

/** Open intentUrl in an app; an empty app lets the system choose. */
public final class OpenIntent {
    public final String intentUrl;
    public final String app;

    /**
     * Both fields are stored as given; nothing here checks them.
     */
    public OpenIntent(String intentUrl, String app) {
        this.intentUrl = intentUrl;
        this.app = app;
    }
}
