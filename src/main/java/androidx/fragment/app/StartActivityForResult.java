package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;

/**
 * Result contracts, picked by kind; kind 2 starts an activity for its result: the intent is
 * started as given and the result comes back as code plus data. No other kind is used here.
 */
public final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
    public final int kind;

    public StartActivityForResult(int kind) {
        this.kind = kind;
    }

    @Override
    public Intent createIntent(Context context, Intent input) {
        // The intent goes out unchanged, and the context is not used. The kind is not read
        // anywhere here.
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        // The code and intent are passed as they are, and the intent may be null.
        return new ActivityResult(resultCode, intent);
    }
}
