package coroutines;

/**
 * A continuation. The names continuations.CoroutineKey, async.CoroutineKey and d9.c_2 extend this
 * one in a chain, so d9.c_2 (what every continuation here implements) is all of them.
 */
public interface CoroutineKey<T> extends kotlin.coroutines.Continuation<T> {
}
