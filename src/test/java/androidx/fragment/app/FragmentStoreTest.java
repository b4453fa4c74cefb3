/*
 * Robolectric tests of the fragment store and of result routing between fragments. The first test
 * commits a parent and a child Probe to a real activity, makes one intent-sender start fail, and
 * checks that a later activity result reaches only the child. The second drives the store of a
 * bare FragmentManager: the added list, duplicate adds, snapshot copies, the active map under a
 * shared key, tag lookup and the recursive search through child managers. The third queues
 * launched requests by hand and feeds results through a PluginHandler, checking delivery to the
 * head of the queue and the warnings logged after it.
 */
package androidx.fragment.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import androidx.activity.result.ActivityResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.core.SharedHelper;
import app.events.PluginHandler;

/** The fragment store (SharedHelper 2) and result delivery to the fragment that asked. */
@RunWith(RobolectricTestRunner.class)
public class FragmentStoreTest {
    /**
     * Records each onActivityResult as one [requestCode, resultCode, data] list, so an assertion
     * can compare whole calls in the order they arrived.
     */
    static final class Probe extends Fragment {
        final List<Object> results = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            results.add(Arrays.asList(requestCode, resultCode, data));
        }
    }

    /**
     * True when any WARN entry logged so far under the "FragmentManager" tag contains the text.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("FragmentManager").stream().anyMatch(i -> i.type == Log.WARN && i.msg.contains(text));
    }

    @Test
    public void childFragmentGetsItsResultThroughTheActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Probe parent = new Probe(), child = new Probe();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "p").commit();
        // The child is committed through the parent's child manager, so its requests pass through
        // the parent up to the activity.
        parent.getChildFragmentManager().beginTransaction().add(child, "c").commit();

        // a failed start takes its request back
        shadowOf(activity).setThrowIntentSenderException(true);
        // The shadow makes the start throw SendIntentException. The later check that the child
        // holds exactly one result, for request 7, depends on request 9 not being left pending.
        try {
            child.startIntentSenderForResult(PendingIntent.getActivity(activity, 0, new Intent("s"), PendingIntent.FLAG_IMMUTABLE).getIntentSender(), 9, null, 0, 0, 0, null);
            fail("start did not fail");
        } catch (IntentSender.SendIntentException expected) {
        }
        Intent asked = new Intent("pick");
        child.startActivityForResult(asked, 7);
        Intent data = new Intent("picked");
        // receiveResult answers the intent that was started; the activity routes the result to the
        // child by its request code, and the parent records nothing.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
        assertEquals(Arrays.asList(Arrays.asList(7, Activity.RESULT_OK, data)), child.results);
        assertTrue(parent.results.isEmpty());
    }

    @Test
    public void storeRules() {
        FragmentManager manager = new FragmentManager();
        SharedHelper store = manager.mFragmentStore;
        Probe a = new Probe(), b = new Probe();
        assertTrue(store.copyAddedFragments().isEmpty());
        store.addFragment(a);
        assertTrue(a.mAdded);
        try {
            // A second add of the same instance throws IllegalStateException, and the message
            // starts with "Fragment already added: ".
            store.addFragment(a);
            fail("added twice");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().startsWith("Fragment already added: "));
        }
        // This copy was taken before b was added and still holds only a, so copyAddedFragments
        // hands out a separate list rather than a live view.
        List<Fragment> copy = store.copyAddedFragments();
        store.addFragment(b);
        assertEquals(Arrays.asList(a), copy);
        assertEquals(Arrays.asList(a, b), store.copyAddedFragments());

        // remove leaves a null, and keeps a newer manager under the key
        FragmentStateManager first = new FragmentStateManager(a, manager);
        FragmentStateManager second = new FragmentStateManager(a, manager);
        // Both managers wrap a and so share a's key. The second add is ignored because first
        // already holds the key. Removing first then leaves a null under the key:
        // getActiveFragments skips it, while getFragmentsList reports it as a null entry.
        store.addActiveFragment(first);
        store.addActiveFragment(second);
        store.removeActiveFragment(first);
        assertTrue(store.getActiveFragments().isEmpty());
        assertEquals(Arrays.asList((Fragment) null), store.getFragmentsList());
        // second now holds the key, and removing first finds a different manager there, so second
        // stays.
        store.addActiveFragment(second);
        store.removeActiveFragment(first);
        assertEquals(Arrays.asList(second), store.getActiveFragments());
        a.mTag = "tagged";
        // findFragmentByTag matches on mTag only, so looking up a's mWho as a tag returns null.
        assertSame(a, store.findFragmentByTag("tagged"));
        assertNull(store.findFragmentByTag(a.mWho));

        // depth first through the child managers
        Probe grandchild = new Probe();
        // The grandchild is registered only in a's child manager. findActiveFragment still finds
        // it by descending into child managers, and returns null for an unknown who.
        a.mChildFragmentManager.mFragmentStore.addActiveFragment(new FragmentStateManager(grandchild, a.mChildFragmentManager));
        assertSame(a, store.findActiveFragment(a.mWho));
        assertSame(grandchild, store.findActiveFragment(grandchild.mWho));
        assertNull(store.findActiveFragment("nobody"));
    }

    @Test
    public void intentSenderResultGoesToTheOldestRequest() {
        FragmentManager manager = new FragmentManager();
        Probe b = new Probe();
        manager.mFragmentStore.addActiveFragment(new FragmentStateManager(b, manager));
        // The queue holds b's who with request 1 first, then a who that has no active fragment.
        manager.mLaunchedFragments.addLast(new LaunchedFragmentInfo(b.mWho, 1));
        manager.mLaunchedFragments.addLast(new LaunchedFragmentInfo("gone", 2));
        PluginHandler handler = new PluginHandler(0, manager);
        // Each result takes the head of the queue, so this one reaches b as request 1 with result
        // code 5 and null data.
        handler.onIntentSenderResult(new ActivityResult(5, null));
        assertEquals(Arrays.asList(Arrays.asList(1, 5, null)), b.results);
        // The head is now "gone", which has no active fragment, so only a warning naming it is
        // logged.
        handler.onIntentSenderResult(new ActivityResult(6, null));
        assertTrue(logged("unknown Fragment gone"));
        // The queue is now empty, and a further result only logs that there are no IntentSenders.
        handler.onIntentSenderResult(new ActivityResult(7, null));
        assertTrue(logged("No IntentSenders"));
    }
}
