package ui;

import android.content.DialogInterface;

/** What an alert dialog shows; filled in by the caller before create(). */
public final class AlertParams {
    /**
     * Every field starts null, and nothing here requires any of them to be set.
     */
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public DialogInterface.OnCancelListener onCancelListener;
}
