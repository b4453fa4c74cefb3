/*
 * Forwards each accepted value into a producer coroutine.
 */
package consumers;

import callbacks.Consumer;

import coroutine.ProducerCoroutine;

/** Kind 1: offers each value to the producer's channel. */
public final class ChannelConsumer implements Consumer<Object> {
    public final int kind;
    public final ProducerCoroutine producer;

    public ChannelConsumer(int kind, ProducerCoroutine producer) {
        this.kind = kind;
        this.producer = producer;
    }

    @Override
    public void accept(Object value) {
        // The kind is stored, but accept acts the same for every value.
        producer.resumeWithValue(value);
    }
}
