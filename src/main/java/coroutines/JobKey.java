package coroutines;

import kotlinx.coroutines.Job;

/** The context key of a Job. */
public final class JobKey {
    public static final Job.Key instance = Job.Key;

    private JobKey() {
    }
}
