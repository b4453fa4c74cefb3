package w9;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

/** A Job seen through its short names. */
public class s0_2 {
    public final Job job;

    public s0_2(Job job) {
        this.job = job;
    }

    /** Cancels the job; a null cause gives the default cancellation. */
    public final void b(CancellationException cause) {
        job.cancel(cause);
    }
}
