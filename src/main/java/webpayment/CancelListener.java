/*
 * Forwards a dialog cancel, such as a back press, to WebPaymentActivity.onDialogCancel for the
 * bound activity.
 */
package webpayment;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final WebPaymentActivity activity;

    public CancelListener(final WebPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        WebPaymentActivity.onDialogCancel(this.activity, dialogInterface);
    }
}
