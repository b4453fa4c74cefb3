/*
 * Dispatches a messaging intent by its action string. A receive action passes the intent's extras
 * to onMessageReceived, and a new-token action passes its "token" extra to onNewToken. Subclasses
 * supply both callbacks.
 */
package messaging;

import android.content.Intent;
import android.os.Bundle;

/** Sorts incoming messaging intents: a received message, or a new registration token. */
public abstract class IntentHandler {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    /** Other actions are ignored. */
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        // The constant comes first, so a null action matches neither branch and is ignored.
        if (ACTION_RECEIVE.equals(action)) {
            Bundle extras = intent.getExtras();
            // A receive intent without extras still reaches onMessageReceived, with an empty
            // Bundle, so implementations never get null here.
            onMessageReceived(extras != null ? extras : new Bundle());
        } else if (ACTION_NEW_TOKEN.equals(action)) {
            // A missing "token" extra reaches onNewToken as null.
            onNewToken(intent.getStringExtra("token"));
        }
    }

    protected abstract void onMessageReceived(Bundle message);

    protected abstract void onNewToken(String token);
}
