package continuations;

public interface CoroutineKey<T> extends coroutines.CoroutineKey<T> {
}
