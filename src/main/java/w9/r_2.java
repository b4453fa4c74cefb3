package w9;

import kotlinx.coroutines.Job;

/** The context key of a Job. */
public final class r_2 {
    public static final Job.Key b = Job.Key;

    private r_2() {
    }
}
