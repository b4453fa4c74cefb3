package notification;

import android.content.Intent;

/** A cloud message as delivered to the app: the intent that carries it. */
public final class NotificationData {
    /**
     * Kept as given; the message's fields stay in the intent's extras.
     */
    public final Intent intent;

    public NotificationData(Intent intent) {
        this.intent = intent;
    }
}
