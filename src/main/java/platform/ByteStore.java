package platform;

import java.util.HashMap;

/** The restoration data of the app, shared with the framework over the restoration channel. */
public final class ByteStore {
    public byte[] data;
    /** The framework has asked for the data at least once. */
    public boolean requested;
    /** The engine has provided the data. */
    public boolean ready;
    /** A framework get waits until the engine provides the data. */
    public boolean waiting;
    /**
     * A framework get held back while waiting; only one is kept.
     */
    public PlatformViewResult pendingResult;

    public ByteStore(boolean waitForData) {
        this.waiting = waitForData;
    }

    /** The engine's data arrives; a get held back while waiting is answered now. */
    public void provide(byte[] data) {
        this.data = data;
        this.ready = true;
        if (pendingResult != null) {
            // Answered once, then cleared, so a later provide does not answer it again.
            pendingResult.success(toReply(data));
            pendingResult = null;
        }
    }

    /**
     * A raw HashMap of "enabled" and "data", the shape of the restoration channel's reply.
     */
    public static HashMap toReply(byte[] data) {
        HashMap<String, Object> reply = new HashMap<>();
        reply.put("enabled", true);
        reply.put("data", data);
        return reply;
    }
}
