/*
 * Routes a dialog button click to a WebPaymentActivity handler chosen by a fixed index.
 */
package webpayment;

import android.content.DialogInterface;

public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final int buttonIndex;
    public final WebPaymentActivity activity;

    public ButtonClickListener(final WebPaymentActivity activity, final int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // Index 0 confirms leaving and finishes the activity. Every other index only dismisses the
        // dialog; onBackPressed uses 1 for the No button.
        switch (this.buttonIndex) {
            case 0: {
                WebPaymentActivity.onPaymentConfirmed(this.activity, dialogInterface, which);
                break;
            }
            default: {
                WebPaymentActivity.onCancelDialogConfirmed(this.activity, dialogInterface, which);
                break;
            }
        }
    }
}
