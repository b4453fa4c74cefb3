package androidx.lifecycle;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

/** Dispatcher whose tasks wait in dispatchQueue while the lifecycle is below its minimum state. */
public final class PausingDispatcher extends CoroutineDispatcher {
    public final DispatchQueue dispatchQueue = new DispatchQueue();

    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        // This is always true, so every resumption goes through dispatchQueue instead of running
        // in place.
        return true;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        dispatchQueue.dispatchAndEnqueue(block);
    }
}
