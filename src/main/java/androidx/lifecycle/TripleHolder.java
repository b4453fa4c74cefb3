package androidx.lifecycle;

import java.util.List;

import channel.Messenger;
import model.CodecFactory;
import replies.ReplyHandler;

/**
 * Three values, merged by kind (the last constructor argument):
 * 8: what transport backends are created with: first = application context, second = wall clock,
 * third = monotonic clock (time.TimeSource each).
 * 15: commit-content info before API 25: first = content URI, second = its description, third =
 * link URI.
 * 18: a message channel: first = messenger, second = channel name, third = codec; send sends one
 * message.
 * Any other kind provides the value of the provider in first (get).
 */
public final class TripleHolder implements inject.Provider {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public TripleHolder(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public Object get() {
        // Only kinds whose first is an inject.Provider can use get; for kinds 8, 15 and 18 this
        // cast throws ClassCastException.
        return ((inject.Provider) first).get();
    }

    /** Sends message on the channel; the decoded answer (null when nobody answered) goes to reply. */
    public void send(List message, ReplyHandler reply) {
        // The same codec encodes the outgoing list and decodes the answer bytes. A null reply
        // passes a null callback, so no answer is decoded.
        CodecFactory codec = (CodecFactory) third;
        ((Messenger) first).send((String) second, codec.encodeMessage(message),
                reply == null ? null : bytes -> reply.reply(codec.decodeMessage(bytes)));
    }
}
