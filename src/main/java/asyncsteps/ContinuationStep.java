package asyncsteps;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** The compiled continuation of a suspend function (Kotlin's ContinuationImpl): invokeSuspend re-enters it. */
public abstract class ContinuationStep extends ContinuationImpl {

    /**
     * completion is the continuation resumed when this step's function returns.
     */
    public ContinuationStep(Continuation completion) {
        super(completion);
    }
}
