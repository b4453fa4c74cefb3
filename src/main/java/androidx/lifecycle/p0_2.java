package androidx.lifecycle;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Reports an activity's lifecycle to its registry: once injected (b), the activity's own callbacks
 * move a LifecycleOwner activity's b0_2 through the events, after create/start/resume and before
 * pause/stop/destroy.
 */
public final class p0_2 extends h {
    private static final Set<Activity> INJECTED = Collections.newSetFromMap(new WeakHashMap<>());

    private p0_2() {
    }

    /** Injects once per activity; later calls (the activity itself and v_2) do nothing. */
    public static void b(Activity activity) {
        synchronized (INJECTED) {
            if (!INJECTED.add(activity)) {
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= r0_2.b) {
            activity.registerActivityLifecycleCallbacks(new p0_2());
        }
    }

    static void dispatch(Activity activity, n_2 event) {
        if (activity instanceof z_2) {
            Lifecycle lifecycle = ((z_2) activity).getLifecycle();
            if (lifecycle instanceof b0_2) {
                ((b0_2) lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        dispatch(activity, n_2.ON_CREATE);
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        dispatch(activity, n_2.ON_START);
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        dispatch(activity, n_2.ON_RESUME);
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        dispatch(activity, n_2.ON_PAUSE);
    }

    @Override
    public void onActivityPreStopped(Activity activity) {
        dispatch(activity, n_2.ON_STOP);
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
        dispatch(activity, n_2.ON_DESTROY);
    }
}
