/*
 * Converts notification messages to and from Bundle arrays, and to framework MessagingStyle
 * messages. The sender format depends on the API level: on API 28 and later it goes through the
 * framework Person, and below that through a nested bundle, with the plain name stored in both
 * cases. Reading back accepts any of these forms and skips entries that lack text or timestamp or
 * hold values of the wrong type.
 */
package notification;

import android.app.Notification;
import android.app.Person;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Internal message class containing all details of a message that is sent via notifications.
 * This class can be serialized into a bundle for storage in notifications.
 */
public final class MessagingMessage {

    /**
     * These keys are shared by the writer and the reader below; the sender keys are written as
     * literals.
     */
    private static final String KEY_TEXT = "text";
    private static final String KEY_TIMESTAMP = "time";
    private static final String KEY_DATA_MIME_TYPE = "type";
    private static final String KEY_DATA_URI= "uri";
    private static final String KEY_EXTRAS_BUNDLE = "extras";

    /**
     * Optional data attachment. It is restored from a bundle only when both type and uri are
     * present.
     */
    public String type;
    public Uri uri;
    public final Bundle extras = new Bundle();
    public final CharSequence text;
    public final long timestamp;
    public final MessagingPerson sender;

    public MessagingMessage(CharSequence text, long timestamp, MessagingPerson sender) {
        this.text = text;
        this.timestamp = timestamp;
        this.sender = sender;
    }

    /**
     * Produces one bundle per message, in list order. Text, type and uri are written only when
     * non-null; the timestamp is always written.
     */
    public static Bundle[] toBundleArray(ArrayList<MessagingMessage> messages) {
        Bundle[] bundles = new Bundle[messages.size()];
        final int N = messages.size();
        for (int i = 0; i < N; i++) {
            MessagingMessage m = messages.get(i);
            MessagingPerson sender = m.sender;
            Bundle bundle = new Bundle();
            if (m.text != null) {
                bundle.putCharSequence(KEY_TEXT, m.text);
            }
            bundle.putLong(KEY_TIMESTAMP, m.timestamp);
            if (sender != null) {
                // The name is stored next to the richer sender form, so a reader that can't use
                // that form can still rebuild a name-only sender.
                bundle.putCharSequence("sender", sender.name);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Person person = PersonConverter.toAndroidPerson(sender);
                    bundle.putParcelable("sender_person", MessageApi28.toParcelable(person));
                } else {
                    bundle.putBundle("person", sender.toBundle());
                }
            }
            if (m.type != null) {
                bundle.putString(KEY_DATA_MIME_TYPE, m.type);
            }
            if (m.uri != null) {
                bundle.putParcelable(KEY_DATA_URI, m.uri);
            }
            if (m.extras != null) {
                bundle.putBundle(KEY_EXTRAS_BUNDLE, m.extras);
            }
            bundles[i] = bundle;
        }
        return bundles;
    }

    public static ArrayList<MessagingMessage> getMessagesFromBundleArray(Parcelable[] bundles) {
        ArrayList<MessagingMessage> messages = new ArrayList<MessagingMessage>(bundles.length);
        for (int i = 0; i < bundles.length; i++) {
            // Entries that are not Bundles are skipped, so the result can be shorter than the
            // input.
            if (!(bundles[i] instanceof Bundle)) {
                continue;
            }
            Bundle bundle = (Bundle) bundles[i];
            MessagingMessage message;
            try {
                MessagingPerson sender = null;
                // Both the text key and the timestamp key are required. Sender lookup prefers the
                // nested person bundle, then the framework Person on API 28 and later, then the
                // bare name. If none of these is present, the sender stays null.
                if (bundle.containsKey(KEY_TEXT) && bundle.containsKey(KEY_TIMESTAMP)) {
                    if (bundle.containsKey("person")) {
                        sender = MessagingPerson.fromBundle(bundle.getBundle("person"));
                    } else if (bundle.containsKey("sender_person")
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        sender = PersonConverter.fromAndroidPerson(
                                (Person) bundle.getParcelable("sender_person"));
                    } else if (bundle.containsKey("sender")) {
                        CharSequence senderName = bundle.getCharSequence("sender");
                        sender = new MessagingPerson();
                        sender.name = senderName;
                        sender.icon = null;
                        sender.uri = null;
                        sender.key = null;
                        sender.bot = false;
                        sender.important = false;
                    }
                    message = new MessagingMessage(
                            bundle.getCharSequence(KEY_TEXT),
                            bundle.getLong(KEY_TIMESTAMP),
                            sender);
                    // Type and uri are restored only as a pair; if one is missing, both stay null.
                    if (bundle.containsKey(KEY_DATA_MIME_TYPE) && bundle.containsKey(KEY_DATA_URI)) {
                        String type = bundle.getString(KEY_DATA_MIME_TYPE);
                        Uri uri = (Uri) bundle.getParcelable(KEY_DATA_URI);
                        message.type = type;
                        message.uri = uri;
                    }
                    if (bundle.containsKey(KEY_EXTRAS_BUNDLE)) {
                        // Copies the stored extras into this message's own extras bundle.
                        message.extras.putAll(bundle.getBundle(KEY_EXTRAS_BUNDLE));
                    }
                } else {
                    message = null;
                }
            } catch (ClassCastException e) {
                message = null;
            }
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Builds the framework message from text, timestamp and sender. It uses a Person on API 28 and
     * later and only the sender name below that, and attaches data only when a type is set.
     */
    public final Notification.MessagingStyle.Message toNotificationMessage() {
        Notification.MessagingStyle.Message message;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Person frameworkSender = sender != null ? PersonConverter.toAndroidPerson(sender) : null;
            message = MessageApi28.createMessage(text, timestamp, frameworkSender);
        } else {
            message = MessageLegacy.createMessage(text, timestamp, sender != null ? sender.name : null);
        }
        if (type != null) {
            MessageLegacy.setData(message, type, uri);
        }
        return message;
    }

}
