/*
 * Callers fill the mutable AlertParams (message, two buttons and a cancel listener), then create()
 * copies them into the platform AlertDialog.Builder. Set the params before calling create();
 * fields assigned afterwards do not reach a dialog that is already built.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

import ui.AlertParams;

/** Builds a platform alert dialog from the params set on it. */
public final class AlertDialogBuilder {
    public final Context context;
    public final AlertParams params = new AlertParams();

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialog create() {
        // Null texts or listeners pass to the platform builder unchanged.
        AlertParams p = params;
        return new AlertDialog.Builder(context)
                .setMessage(p.message)
                .setPositiveButton(p.positiveButtonText, p.positiveButtonListener)
                .setNegativeButton(p.negativeButtonText, p.negativeButtonListener)
                .setOnCancelListener(p.onCancelListener)
                .create();
    }
}
