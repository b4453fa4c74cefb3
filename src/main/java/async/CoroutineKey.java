package async;

public interface CoroutineKey<T> extends continuations.CoroutineKey<T> {
}
