package androidx.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public final class DispatcherActivityCallback extends EmptyActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        // A null activity throws NullPointerException here, before injectIfNeededIn is called.
        activity.getClass();

        // Runs for every created activity; repeats are ignored by injectIfNeededIn.
        ActivityLifecycleReporter.injectIfNeededIn(activity);
    }

}
