package notification;

import android.app.Notification;
import android.net.Uri;

/** Framework message calls available before API 28, where the sender is only a name. */
public final class MessageLegacy {
    private MessageLegacy() {
    }

    @SuppressWarnings("deprecation")
    public static Notification.MessagingStyle.Message createMessage(CharSequence text, long timestamp, CharSequence sender) {
        // Deprecated from API 28, where the sender became a Person; here it is only a name.
        return new Notification.MessagingStyle.Message(text, timestamp, sender);
    }

    public static Notification.MessagingStyle.Message setData(Notification.MessagingStyle.Message message, String type, Uri uri) {
        // Returns the same message with the data set, for chaining.
        return message.setData(type, uri);
    }
}
