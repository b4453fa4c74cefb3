package channel;

/** Fourth slot of SharedHelper variant 11; nothing in the app reads it yet. */
public final class ChannelSpec {
    public final String id;

    public ChannelSpec(String id) {
        this.id = id;
    }
}
