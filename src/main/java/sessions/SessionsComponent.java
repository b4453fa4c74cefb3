package sessions;

import coroutinecontext.ExecutionContext;
import firebaseapp.AppHandle;
import sessionsettings.SessionSettings;

/** Session tracking for one app: when enabled, it binds the lifecycle service on creation. */
public final class SessionsComponent {
    public final AppHandle app;
    public final SessionSettings settings;
    public final ExecutionContext backgroundContext;

    public SessionsComponent(AppHandle app, SessionSettings settings, ExecutionContext backgroundContext, LifecycleServiceBinder binder) {
        this.app = app;
        this.settings = settings;
        this.backgroundContext = backgroundContext;
        // Binding happens once, in the constructor; with sessions disabled this component never
        // binds the service.
        if (settings.sessionsEnabled) {
            binder.bindToService(app.context.getApplicationContext());
        }
    }
}
