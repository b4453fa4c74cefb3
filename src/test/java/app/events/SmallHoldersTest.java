/*
 * Robolectric tests for small dispatch pieces. DispatchRunnable and PluginHandler choose a
 * behaviour or a target object from an integer kind, and ChainedHandler passes a value on to its
 * next handler. Other checks cover a back dispatcher obtained off the main thread, which is hooked
 * to the window's dispatcher only after the main looper runs. They also cover the holder type
 * chosen by SDK level, and processEvent clearing a pending flag and running any held request.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import activity.BackDispatcher;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.TripleHolder;
import api.Request;
import api.RequestHolder;
import app.tasks.DispatchRunnable;
import content.ContentUriHolder;
import sdk.SdkEvent;
import service.SyncHolder;
import service.SyncState;
import support.ChainedHandler;
import text.TypefaceReceiver;

/** Typeface, back-invoker hookup, holders, processEvent, the handler chain. */
@RunWith(RobolectricTestRunner.class)
public class SmallHoldersTest {
    @Test
    public void typefaceReachesItsReceiverAndTheChainHandsOn() {
        // A one-element array lets the lambda store the typeface it receives.
        Typeface[] got = new Typeface[1];
        new DispatchRunnable((TypefaceReceiver) t -> got[0] = t, 3, Typeface.DEFAULT_BOLD).run();
        assertSame(Typeface.DEFAULT_BOLD, got[0]);

        List<Object> steps = new ArrayList<>();
        // Runnable::run runs each handler inline, so the steps are recorded synchronously and in
        // order.
        ChainedHandler first = new ChainedHandler(Runnable::run, v -> steps.add("first " + v));
        ChainedHandler second = new ChainedHandler(Runnable::run, v -> steps.add("second " + v));
        // With second linked as next, first forwards the same value after handling it.
        first.next = second;
        first.handle("x");
        assertEquals(Arrays.asList("first x", "second x"), steps);
    }

    @Test
    public void backDispatcherAskedOffTheMainThreadIsHookedToTheWindow() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BackDispatcher[] dispatcher = new BackDispatcher[1];
        // Asked for from a worker thread, the dispatcher is returned before it is hooked to the
        // window.
        Thread worker = new Thread(() -> dispatcher[0] = activity.getBackDispatcher());
        worker.start();
        worker.join(5000);
        // Until the main looper runs, the invoker is still unset, which shows the hookup is posted
        // to the main thread.
        assertNull(ReflectionHelpers.getField(dispatcher[0], "invoker"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity.getOnBackInvokedDispatcher(), ReflectionHelpers.getField(dispatcher[0], "invoker"));
    }

    @Test
    public void contentAndHandlerHolders() {
        Uri content = Uri.parse("content://x/1"), link = Uri.parse("https://x/1");
        ClipDescription description = new ClipDescription("image", new String[] {"image/png"});
        ContentUriHolder holder = (ContentUriHolder) new PluginHandler(content, description, link).target;
        assertEquals(Arrays.asList(content, description, link), Arrays.asList(holder.getContentUri(), holder.getDescription(), holder.getLinkUri()));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static and shared. Forcing it to 24 selects the older TripleHolder, and the
        // finally block restores it so other tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            TripleHolder old = (TripleHolder) new PluginHandler(content, description, link).target;
            // The older holder keeps the three values plus a kind of 15.
            assertEquals(Arrays.asList(content, description, link, 15), Arrays.asList(old.first, old.second, old.third, old.kind));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // Other kinds give a Handler on the main looper, a ConcurrentHashMap, or a plain HashMap
        // (exactly that class).
        assertSame(Looper.getMainLooper(), ((Handler) new PluginHandler(9).target).getLooper());
        assertTrue(new PluginHandler(26).target instanceof ConcurrentHashMap);
        assertEquals(HashMap.class, new PluginHandler(1).target.getClass());
    }

    @Test
    public void processEventClearsPendingAndExecutesTheHeldRequest() {
        List<Object> executed = new ArrayList<>();
        RequestHolder requests = new RequestHolder();
        // The executor lambda records each request together with the code it was run with.
        SyncState state = new SyncState(requests, (service.SyncExecutor) (r, code) -> executed.add(Arrays.asList(r, code)));
        PluginHandler handler = new PluginHandler(0, new SyncHolder(state));
        state.pending = true;
        // With pending set but no request held, processEvent clears the flag and runs nothing.
        handler.processEvent(new SdkEvent("tick"));
        assertFalse(state.pending);
        assertTrue(executed.isEmpty());

        requests.request = new Request("body");
        state.pending = true;
        handler.processEvent(new SdkEvent("tick"));
        assertFalse(state.pending);
        // Once a request is held, it is run once, with code 2441.
        assertEquals(Arrays.asList(Arrays.asList(requests.request, 2441)), executed);
    }
}
