/*
 * Continuation state for syncConfig: invokeSuspend stores the resumed result, sets the top bit of
 * label, and re-enters PhonePeHelper.syncConfig with this object.
 */
package app.events;

import kotlin.coroutines.Continuation;
import continuation.ContinuationImpl;

public final class SuspendStateImpl extends ContinuationImpl {
    public int label;
    public Object result;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        SdkContext sdkContext = PhonePeHelper.instance;
        return PhonePeHelper.syncConfig(this);
    }

    public SuspendStateImpl(Continuation continuation) {
        super(continuation);
    }
}
