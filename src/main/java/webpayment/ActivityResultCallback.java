/*
 * Hands a result string to a WebPaymentActivity's page function, with the error and extra
 * arguments left null.
 */
package webpayment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ActivityResultCallback extends Lambda implements Function1 {
    public final WebPaymentActivity activity;
    public final String requestId;
    public final String contextName;

    public ActivityResultCallback(final WebPaymentActivity activity, final String requestId, final String contextName) {
        super(1);
        this.activity = activity;
        this.requestId = requestId;
        this.contextName = contextName;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a String or the cast throws. It is passed as the response argument,
        // together with the stored context name.
        String result = (String) obj;
        this.activity.callJavascript(this.requestId, null, null, this.contextName, result);
        return Unit.INSTANCE;
    }
}
