/*
 * Feeds an activity's lifecycle events into its LifecycleRegistry through platform activity
 * callbacks on API 29 and up. Upward events are sent from the Post callbacks, after the activity's
 * own method, and downward events from the Pre callbacks, before it. injectIfNeededIn registers at
 * most one reporter per activity.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Reports an activity's lifecycle to its registry: once injected, the activity's own callbacks
 * (API 29 and up) move a LifecycleOwner activity's LifecycleRegistry through the events, after
 * create/start/resume and before pause/stop/destroy.
 */
public final class ActivityLifecycleReporter extends EmptyActivityLifecycleCallbacks {
    /**
     * Weakly keyed, so marking an activity does not keep it alive.
     */
    private static final Set<Activity> INJECTED = Collections.newSetFromMap(new WeakHashMap<>());

    private ActivityLifecycleReporter() {
    }

    /** Injects once per activity; later calls (the activity itself and DispatcherActivityCallback) do nothing. */
    public static void injectIfNeededIn(Activity activity) {
        synchronized (INJECTED) {
            // add returns false for an activity already seen, so only the first call goes on.
            if (!INJECTED.add(activity)) {
                return;
            }
        }
        // Below API 29 the activity is still marked, but no reporter is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(new ActivityLifecycleReporter());
        }
    }

    static void dispatch(Activity activity, Lifecycle.Event event) {
        // Activities that are not LifecycleOwner, or whose lifecycle is not a LifecycleRegistry,
        // are ignored.
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        dispatch(activity, Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        dispatch(activity, Lifecycle.Event.ON_START);
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        dispatch(activity, Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        dispatch(activity, Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onActivityPreStopped(Activity activity) {
        dispatch(activity, Lifecycle.Event.ON_STOP);
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
        dispatch(activity, Lifecycle.Event.ON_DESTROY);
    }
}
