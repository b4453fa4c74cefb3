package jobs;

/** Key of the Job element of a coroutine context (see ExecutionContext.elementFor). */
public final class JobKey {
    public static final JobKey INSTANCE = new JobKey();

    /**
     * Private, so INSTANCE is the only JobKey there is.
     */
    private JobKey() {
    }
}
