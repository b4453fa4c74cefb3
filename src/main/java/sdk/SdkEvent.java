package sdk;

/** An event that lets a waiting request go out. */
public class SdkEvent {
    /**
     * equals is not overridden, so events compare by identity, not by name.
     */
    public final String name;

    public SdkEvent(String name) {
        this.name = name;
    }
}
