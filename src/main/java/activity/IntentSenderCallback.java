package activity;

import androidx.activity.result.ActivityResultCallback;

/** Receives the result of an intent sender (or activity) a fragment started. */
public interface IntentSenderCallback extends ActivityResultCallback<Object> {
    void onIntentSenderResult(Object result);

    @Override
    default void onActivityResult(Object result) {
        onIntentSenderResult(result);
    }
}
