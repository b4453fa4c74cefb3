package asyncsteps;

import async.CoroutineKey;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** The compiled continuation of a suspend function (Kotlin's ContinuationImpl): invokeSuspend re-enters it. */
public abstract class ContinuationStep extends ContinuationImpl implements CoroutineKey<Object> {

    public ContinuationStep(CoroutineKey completion) {
        super(completion);
    }
}
