/*
 * Routes activity results for the payment screen by kind. Only kind 2 is forwarded, to
 * WebPaymentActivity.onActivityResult together with the screen.
 */
package callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.valdano.intent.sdk.ui.belreBex.BelreBexActivity;

import webpayment.WebPaymentActivity;

/** Result callbacks of the payment screen; kind 2: an app opened for the page returned. */
public final class ResultCallback implements ActivityResultCallback<ActivityResult> {
    public final BelreBexActivity activity;
    public final int kind;

    public ResultCallback(BelreBexActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Any other kind value receives the result and drops it.
        if (kind == 2) {
            WebPaymentActivity.onActivityResult(activity, result);
        }
    }
}
