/*
 * Robolectric tests for the lifecycle-bound coroutine scope, the saved-state handle controller,
 * the view model factory and the activity lifecycle hook. Owner and HostActivity each expose a
 * LifecycleRegistry; the tests move it by hand or through an activity controller and then read its
 * state. The scope test checks that launchWhenCreated waits for CREATED and runs on the main
 * looper, and that the scope's Job is cancelled at destroy, or at once when the lifecycle is
 * already destroyed. The controller test checks single attachment, saving under the handle's key,
 * and detachment on destroy.
 */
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

/** The lifecycle-bound scope, the saved-state controller, the view model factory, the activity hook. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleScopeTest {
    /**
     * A LifecycleRegistry starts in INITIALIZED, so each test has to send every event itself.
     */
    static final class Owner implements LifecycleOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    /**
     * Implements LifecycleOwner so that DispatcherActivityCallback can report the activity's
     * callbacks to this registry; the class is public static so Robolectric can create it.
     */
    public static final class HostActivity extends Activity implements LifecycleOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    /**
     * Reads the scope's Job from its coroutine context by Job.Key; isActive and isCancelled on it
     * show the scope's state.
     */
    private static Job job(LifecycleCoroutineScope scope) {
        return scope.getCoroutineContext().get(Job.Key);
    }

    @Test
    public void scopeRegistersAndIsCancelledAtDestroy() {
        Owner owner = new Owner();
        LifecycleCoroutineScope scope = LifecycleCoroutineScope.of(owner.lifecycle);
        java.util.List<String> ran = new java.util.ArrayList<>();
        scope.launchWhenCreated((s, c) -> ran.add("created"));
        // The looper is drained so that any posted block would run; the empty list shows the block
        // is still waiting for CREATED.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.isEmpty());
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[created]", ran.toString());
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Starting keeps the job active. Only the destroy event below cancels it; stopping alone
        // does not.
        assertTrue(job(scope).isActive());
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        assertTrue(job(scope).isCancelled());

        // A lifecycle already destroyed cancels the new scope at once.
        Owner gone = new Owner();
        gone.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        gone.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // of on a lifecycle that is already destroyed returns a scope whose job is cancelled
        // without any further event.
        assertTrue(job(LifecycleCoroutineScope.of(gone.lifecycle)).isCancelled());
    }

    @Test
    public void savedStateControllerAttachesOnceAndDetachesOnDestroy() {
        Owner owner = new Owner();
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        androidx.savedstate.SavedStateRegistry registry = new androidx.savedstate.SavedStateRegistry();
        Bundle restored = new Bundle();
        restored.putString("k", "v");
        SavedStateHandleController controller = new SavedStateHandleController("handle", new SavedStateHandle(restored));
        // Attaching registers the handle with the registry under "handle" and marks the controller
        // attached.
        controller.attachToLifecycle(registry, owner.lifecycle);
        assertTrue(controller.isAttached);
        try {
            // A second attach throws IllegalStateException with exactly this message.
            controller.attachToLifecycle(registry, owner.lifecycle);
            fail("attached twice");
        } catch (IllegalStateException expected) {
            assertEquals("Already attached to lifecycleOwner", expected.getMessage());
        }
        Bundle out = new Bundle();
        // performSave writes a nested bundle: the outer key holds one sub-bundle per handle key,
        // and the "handle" sub-bundle carries the restored k=v.
        registry.performSave(out);
        assertEquals("v", out.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key").getBundle("handle").getString("k"));
        // Destroying the lifecycle detaches the controller.
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        assertFalse(controller.isAttached);

        // The factory returns a SavedStateHandlesVM even when asked for Object, with null extras.
        assertTrue(new SavedStateHandlesFactory().create(Object.class, null) instanceof SavedStateHandlesVM);
    }

    @Test
    public void activityHookReportsTheLifecycle() {
        // The callback is registered on the application before the activity is built, so it sees
        // the creation events from the start.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new DispatcherActivityCallback());
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.getCurrentState());
        // The registry follows the activity from RESUMED down to DESTROYED through pause, stop and
        // destroy.
        controller.pause().stop().destroy();
        assertEquals(Lifecycle.State.DESTROYED, activity.lifecycle.getCurrentState());
    }
}
