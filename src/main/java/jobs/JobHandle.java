package jobs;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A running job. */
public interface JobHandle {
    /** Runs {@code handler} with the cause (null when it finished normally) once the job is done. */
    Object invokeOnCompletion(Function1<? super Throwable, Unit> handler);
}
