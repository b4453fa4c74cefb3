package androidx.lifecycle;

import java.util.List;

import channel.Messenger;
import model.CodecFactory;
import replies.ReplyHandler;

/**
 * Merged by kind (the last constructor argument):
 * 8: what transport backends are created with: a = application context, b = wall clock,
 * c = monotonic clock (time.TimeSource each).
 * 15: commit-content info before API 25: a = content URI, b = its description, c = link URI.
 * 18: a message channel: a = messenger, b = channel name, c = codec; M sends one message.
 * Any other kind provides the value of the provider in a (get).
 */
public final class h1_2 implements inject.Provider {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public h1_2(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return ((inject.Provider) a).get();
    }

    /** Sends message on the channel; the decoded answer (null when nobody answered) goes to reply. */
    public void M(List message, ReplyHandler reply) {
        CodecFactory codec = (CodecFactory) c;
        ((Messenger) a).send((String) b, codec.encodeMessage(message),
                reply == null ? null : bytes -> reply.reply(codec.decodeMessage(bytes)));
    }
}
