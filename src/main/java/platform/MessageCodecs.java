package platform;

/** Names the codec of a channel; values travel as objects here, so no bytes are encoded. */
public final class MessageCodecs {
    /**
     * The only instance; the constructor is private.
     */
    public static final MessageCodecs STANDARD = new MessageCodecs("standard");

    public final String name;

    private MessageCodecs(String name) {
        this.name = name;
    }
}
