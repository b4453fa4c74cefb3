package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

/** Turns an input into the intent to start, and the returned code and data into the output. */
public abstract class ActivityResultContract<I, O> {
    public abstract Intent createIntent(Context context, I input);

    /**
     * intent may be null, and resultCode is whatever the started activity set.
     */
    public abstract O parseResult(int resultCode, Intent intent);
}
