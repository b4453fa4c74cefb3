/*
 * A plain holder for a message sender's six fields. toBundle and fromBundle move it into and out
 * of a Bundle, and the two must use the same keys.
 */
package notification;

import android.graphics.drawable.Icon;
import android.os.Bundle;

/** The sender of a messaging notification, storable in a Bundle on any API level. */
public final class MessagingPerson {
    public CharSequence name;
    public Icon icon;
    public String uri;
    public String key;
    public boolean bot;
    public boolean important;

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("name", name);
        bundle.putParcelable("icon", icon);
        bundle.putString("uri", uri);
        bundle.putString("key", key);
        // The booleans are stored under "isBot" and "isImportant", not under the field names.
        bundle.putBoolean("isBot", bot);
        bundle.putBoolean("isImportant", important);
        return bundle;
    }

    public static MessagingPerson fromBundle(Bundle bundle) {
        MessagingPerson person = new MessagingPerson();
        // Missing keys give null for the object fields and false for the booleans, so a partial
        // Bundle still yields a person.
        person.name = bundle.getCharSequence("name");
        person.icon = bundle.getParcelable("icon");
        person.uri = bundle.getString("uri");
        person.key = bundle.getString("key");
        person.bot = bundle.getBoolean("isBot");
        person.important = bundle.getBoolean("isImportant");
        return person;
    }
}
