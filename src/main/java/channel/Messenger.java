package channel;

import java.nio.ByteBuffer;

/** Sends binary messages to the Dart side on named channels (the engine's binary messenger). */
public interface Messenger {
    /** A null reply means no handler answered on that channel. */
    void send(String channel, ByteBuffer message, Reply callback);

    interface Reply {
        void reply(ByteBuffer reply);
    }
}
