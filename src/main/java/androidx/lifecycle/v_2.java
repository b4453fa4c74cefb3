package androidx.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public final class v_2 extends h {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        // A null activity throws NullPointerException here, before p0_2.b is called.
        activity.getClass();

        final int unused = r0_2.b;
        p0_2.b(activity);
    }

}
