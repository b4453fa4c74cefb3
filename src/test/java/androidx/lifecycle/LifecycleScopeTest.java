package androidx.lifecycle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import kotlinx.coroutines.Job;

/** F1: the lifecycle-bound scope, the saved-state controller, the view model factory, the activity hook. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleScopeTest {
    static final class Owner implements z_2 {
        final b0_2 lifecycle = new b0_2(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    public static final class HostActivity extends Activity implements z_2 {
        final b0_2 lifecycle = new b0_2(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    private static Job job(LifecycleCoroutineScope scope) {
        return scope.g().get(Job.Key);
    }

    @Test
    public void scopeRegistersAndIsCancelledAtDestroy() {
        Owner owner = new Owner();
        LifecycleCoroutineScope scope = LifecycleCoroutineScope.of(owner.lifecycle);
        java.util.List<String> ran = new java.util.ArrayList<>();
        scope.a((s, c) -> ran.add("created"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.isEmpty());
        owner.lifecycle.handleLifecycleEvent(n_2.ON_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[created]", ran.toString());
        owner.lifecycle.handleLifecycleEvent(n_2.ON_START);
        assertTrue(job(scope).isActive());
        owner.lifecycle.handleLifecycleEvent(n_2.ON_STOP);
        owner.lifecycle.handleLifecycleEvent(n_2.ON_DESTROY);
        assertTrue(job(scope).isCancelled());

        // A lifecycle already destroyed cancels the new scope at once.
        Owner gone = new Owner();
        gone.lifecycle.handleLifecycleEvent(n_2.ON_CREATE);
        gone.lifecycle.handleLifecycleEvent(n_2.ON_DESTROY);
        assertTrue(job(LifecycleCoroutineScope.of(gone.lifecycle)).isCancelled());
    }

    @Test
    public void savedStateControllerAttachesOnceAndDetachesOnDestroy() {
        Owner owner = new Owner();
        owner.lifecycle.handleLifecycleEvent(n_2.ON_CREATE);
        f2.e_2 registry = new f2.e_2();
        Bundle restored = new Bundle();
        restored.putString("k", "v");
        u0 controller = new u0("handle", new t0_2(restored));
        controller.a(registry, owner.lifecycle);
        assertTrue(controller.c);
        try {
            controller.a(registry, owner.lifecycle);
            fail("attached twice");
        } catch (IllegalStateException expected) {
            assertEquals("Already attached to lifecycleOwner", expected.getMessage());
        }
        Bundle out = new Bundle();
        registry.performSave(out);
        assertEquals("v", out.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key").getBundle("handle").getString("k"));
        owner.lifecycle.handleLifecycleEvent(n_2.ON_DESTROY);
        assertFalse(controller.c);

        assertTrue(new v0_2().b(Object.class, null) instanceof z0_2);
    }

    @Test
    public void activityHookReportsTheLifecycle() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new v_2());
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        assertEquals(o_2.RESUMED, activity.lifecycle.getCurrentState());
        controller.pause().stop().destroy();
        assertEquals(o_2.DESTROYED, activity.lifecycle.getCurrentState());
    }
}
