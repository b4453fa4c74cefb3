package coroutinecontext;

import jobs.JobBase;
import jobs.JobKey;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;

/** A coroutine context (kotlin's), with elements looked up by this app's keys too. */
public final class ExecutionContext {
    public final CoroutineContext context;

    public ExecutionContext(CoroutineContext context) {
        this.context = context;
    }

    /** JobKey.INSTANCE gives the context's Job as a JobBase; a kotlin key gives its element. */
    public Object elementFor(Object key) {
        // Compared by identity. A context without a Job gives null.
        if (key == JobKey.INSTANCE) {
            Job job = context.get(Job.Key);
            return job == null ? null : new JobBase(job);
        }
        // Any other key must be a CoroutineContext.Key, or the cast throws ClassCastException.
        return context.get((CoroutineContext.Key<?>) key);
    }
}
