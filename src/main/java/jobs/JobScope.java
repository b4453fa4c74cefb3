package jobs;

import coroutinecontext.ExecutionContext;

/** Something coroutines run in: its context holds the Job that owns them. */
public interface JobScope {
    /**
     * Coroutines in this scope run with this context, and its Job owns them.
     */
    ExecutionContext scopeContext();
}
