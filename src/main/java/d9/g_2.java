package d9;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.Job;

/** A coroutine context, read by key through e. */
public interface g_2 extends CoroutineContext {

    /**
     * The element under key, or null. A Job comes back as a w9.x_2 so callers can use it as a
     * w9.s0_2.
     */
    default Object e(Object key) {
        Element element = get((Key) key);
        return element instanceof Job ? new w9.x_2((Job) element) : element;
    }

    static g_2 of(CoroutineContext context) {
        if (context instanceof g_2) {
            return (g_2) context;
        }
        return new g_2() {
            @Override
            public <E extends Element> E get(Key<E> key) {
                return context.get(key);
            }

            @Override
            public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
                return context.fold(initial, operation);
            }

            @Override
            public CoroutineContext plus(CoroutineContext other) {
                return context.plus(other);
            }

            @Override
            public CoroutineContext minusKey(Key<?> key) {
                return context.minusKey(key);
            }

            @Override
            public String toString() {
                return context.toString();
            }
        };
    }
}
