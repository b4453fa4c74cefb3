package flows;

import coroutine.ProducerCoroutine;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import support.SuspendsKt;

/** Flow terminals with an explicit continuation, and the collector adapters both ways. */
public final class Flows {
    private Flows() {
    }

    /** Emits all the producer's values; the producer is ended when this returns or fails. */
    public static Object emitAll(FlowCollector collector, ProducerCoroutine producer, boolean consume, Continuation continuation) {
        return SuspendsKt.emitAllFrom(collector, producer, continuation);
    }

    public static Object firstOrNull(Object flow, Continuation continuation) {
        // flow must be a kotlinx Flow; anything else fails with ClassCastException.
        return FlowKt.firstOrNull((Flow) flow, continuation);
    }

    public static kotlinx.coroutines.flow.FlowCollector<Object> toKotlin(FlowCollector collector) {
        // Bridges a kotlinx suspend emit to the explicit-continuation form; the raw cast drops the
        // continuation's type.
        return (value, continuation) -> collector.emit(value, (Continuation) continuation);
    }

    public static FlowCollector of(kotlinx.coroutines.flow.FlowCollector<Object> collector) {
        // The reverse adapter. Values and continuations pass through unchanged.
        return collector::emit;
    }
}
