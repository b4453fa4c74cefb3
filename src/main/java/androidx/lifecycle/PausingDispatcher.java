package androidx.lifecycle;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

/** Dispatcher whose tasks wait in dispatchQueue while the lifecycle is below its minimum state. */
public final class PausingDispatcher extends CoroutineDispatcher {
    public final g_2 dispatchQueue = new g_2();

    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        return true;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        dispatchQueue.dispatchAndEnqueue(block);
    }
}
