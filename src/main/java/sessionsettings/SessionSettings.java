/*
 * SessionsComponent binds the lifecycle service only when sessionsEnabled is true.
 */
package sessionsettings;

/** Settings of session tracking. */
public final class SessionSettings {
    public final boolean sessionsEnabled;

    public SessionSettings(boolean sessionsEnabled) {
        this.sessionsEnabled = sessionsEnabled;
    }
}
