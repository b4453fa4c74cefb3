package w9;

import kotlinx.coroutines.Job;

public class a1_2 extends s0_2 {
    public a1_2(Job job) {
        super(job);
    }

    /** True while the job is active. */
    public final boolean a() {
        return job.isActive();
    }
}
