/*
 * Static helpers for the API 28 Person class: one returns a Person as a Parcelable, and one builds
 * a message with a Person sender.
 */
package notification;

import android.app.Notification;
import android.app.Person;
import android.os.Parcelable;

/** Framework message calls that take a Person (API 28+). */
public final class MessageApi28 {
    private MessageApi28() {
    }

    public static Parcelable toParcelable(Person person) {
        // Person is a Parcelable, so the same object is returned under the wider type.
        return person;
    }

    public static Notification.MessagingStyle.Message createMessage(CharSequence text, long timestamp, Person sender) {
        return new Notification.MessagingStyle.Message(text, timestamp, sender);
    }
}
