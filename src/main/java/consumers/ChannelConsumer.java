package consumers;

import callbacks.Consumer;

import coroutine.ChildJob;

/** Kind 1: offers each value to the producer's channel. */
public final class ChannelConsumer implements Consumer<Object> {
    public final int kind;
    public final ChildJob producer;

    public ChannelConsumer(int kind, ChildJob producer) {
        this.kind = kind;
        this.producer = producer;
    }

    @Override
    public void accept(Object value) {
        producer.resumeWithValue(value);
    }
}
