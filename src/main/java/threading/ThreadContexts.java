package threading;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.ThreadContextKt;

public final class ThreadContexts {
    private ThreadContexts() {
    }

    /** The thread-local elements of a context, counted once so each emit can reuse them. */
    public static Object threadContextElements(CoroutineContext context) {
        // The result is opaque: pass it back unchanged to the matching thread-context calls.
        return ThreadContextKt.threadContextElements(context);
    }
}
