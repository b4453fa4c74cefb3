package w9;

import kotlinx.coroutines.Job;

/** A launched coroutine's job. */
public final class x_2 extends a1_2 {
    public x_2(Job job) {
        super(job);
    }
}
