/*
 * Copies the six sender fields between MessagingPerson and the framework Person in both
 * directions, so a round trip keeps all six. Callers need API 28.
 */
package notification;

import android.app.Person;

/** Between MessagingPerson and the framework Person (API 28+). */
public final class PersonConverter {
    private PersonConverter() {
    }

    public static Person toAndroidPerson(MessagingPerson person) {
        // Every field is passed to the builder as stored, including nulls, with nothing defaulted
        // here.
        return new Person.Builder()
                .setName(person.name)
                .setIcon(person.icon)
                .setUri(person.uri)
                .setKey(person.key)
                .setBot(person.bot)
                .setImportant(person.important)
                .build();
    }

    public static MessagingPerson fromAndroidPerson(Person person) {
        // Each call returns a new MessagingPerson that does not share any holder with the Person.
        MessagingPerson result = new MessagingPerson();
        result.name = person.getName();
        result.icon = person.getIcon();
        result.uri = person.getUri();
        result.key = person.getKey();
        result.bot = person.isBot();
        result.important = person.isImportant();
        return result;
    }
}
