/*
 * Keeps the fragments of one host or parent fragment and drives each through its lifecycle.
 * addFragment and removeFragment change the added list and the active state managers held in
 * mFragmentStore. moveToState sets curState, and then every active FragmentStateManager steps its
 * fragment toward it. attach must run before any fragment is added or restored, since both read
 * host and nonConfig. saveAllState writes every added fragment, with its child manager's fragments
 * nested inside, into a Bundle; restoreSaveState reads that back and re-adds each fragment,
 * reusing retained instances by who.
 */
package androidx.fragment.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import androidx.activity.result.ActivityResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.SharedHelper;
import app.events.PluginHandler;

/**
 * Keeps an activity's (or a fragment's child) fragments: the added and active sets live in the
 * store (SharedHelper variant 2), and every fragment follows the manager's state.
 */
public class FragmentManager {
    /**
     * One key serves two places: the list of saved fragments in the outer Bundle, and each
     * fragment's child manager state inside its own state Bundle, which create() reads back.
     */
    static final String SAVED_KEY = "android:support:fragments";
    /** Request code under which fragments' own requests go out; mLaunchedFragments says whose. */
    static final int REQUEST_CODE = 0xFF01;

    public final SharedHelper mFragmentStore = new SharedHelper(2);
    /**
     * Holds requests in the order they were started; launchForResult appends only to the root
     * manager's deque.
     */
    public final ArrayDeque<LaunchedFragmentInfo> mLaunchedFragments = new ArrayDeque<>();
    FragmentActivity host;
    Fragment parent;
    FragmentManagerViewModel nonConfig;
    /**
     * Starts at INITIALIZING, so a fragment added before the first moveToState stays uncreated; a
     * later moveToState(CREATED) creates it.
     */
    int curState = Fragment.INITIALIZING;
    /**
     * Set by saveAllState and markStateSaved, and cleared only by a moveToState to a higher state,
     * so going from STARTED down to CREATED keeps it set and commit keeps throwing.
     */
    private boolean stateSaved;

    public static boolean isLoggingEnabled(int level) {
        return Log.isLoggable("FragmentManager", level);
    }

    void attach(FragmentActivity host, Fragment parent, FragmentManagerViewModel nonConfig) {
        this.host = host;
        this.parent = parent;
        this.nonConfig = nonConfig;
        mFragmentStore.setQuaternary(nonConfig);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public boolean isStateSaved() {
        return stateSaved;
    }

    public List<Fragment> getFragments() {
        return mFragmentStore.copyAddedFragments();
    }

    public Fragment findFragmentById(int id) {
        // Scans a copy of the added list in order and returns the first match; fragments added
        // with add(fragment, tag) have id 0, so findFragmentById(0) returns the first of them.
        for (Fragment f : getFragments()) {
            if (f.mContainerId == id) {
                return f;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment f : getFragments()) {
            // A null tag never matches, so findFragmentByTag(null) returns null even when
            // fragments were added without a tag.
            if (tag != null && tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    private FragmentStateManager stateManager(Fragment f) {
        // Active state managers are kept in a map keyed by who; null means this manager has no
        // active state manager for the fragment.
        return (FragmentStateManager) ((HashMap<?, ?>) mFragmentStore.getSecondary()).get(f.mWho);
    }

    void addFragment(Fragment f) {
        if (host == null) {
            throw new IllegalStateException("FragmentManager has not been attached to a host.");
        }
        // Re-adding a fragment to its own manager is allowed; only a different manager is refused.
        if (f.mFragmentManager != null && f.mFragmentManager != this) {
            throw new IllegalStateException("Fragment " + f + " is already attached to a FragmentManager.");
        }
        f.mFragmentManager = this;
        f.mRemoving = false;
        FragmentStateManager fsm = stateManager(f);
        // An existing state manager for this who is reused, so one fragment never gets two.
        if (fsm == null) {
            fsm = new FragmentStateManager(f, this);
            mFragmentStore.addActiveFragment(fsm);
        }
        mFragmentStore.addFragment(f);
        // Retained fragments are registered by who in nonConfig, where restoreSaveState looks them
        // up instead of building a new instance.
        if (f.mRetainInstance) {
            nonConfig.addRetainedFragment(f);
        }
        // Brings the fragment up to curState at once, so a fragment added to a RESUMED manager
        // runs create, view creation, start and resume before addFragment returns.
        fsm.moveToExpectedState();
    }

    void removeFragment(Fragment f) {
        ArrayList<?> added = (ArrayList<?>) mFragmentStore.getPrimary();
        synchronized (added) {
            added.remove(f);
        }
        f.mAdded = false;
        // With mAdded false the expected state becomes INITIALIZING, so moveToExpectedState tears
        // the fragment down; mRemoving true lets destroy() drop its view models unless it is
        // retained.
        f.mRemoving = true;
        FragmentStateManager fsm = stateManager(f);
        if (fsm != null) {
            fsm.moveToExpectedState();
            // A fragment removed before it was ever created leaves the active set here.
            mFragmentStore.removeActiveFragment(fsm);
        }
        // Cleared only after teardown, so the fragment can then be added to another manager.
        f.mFragmentManager = null;
    }

    /** Moves every active fragment toward state; fragments above it come down first. */
    void moveToState(int state) {
        if (state > curState) {
            stateSaved = false;
        }
        curState = state;
        for (FragmentStateManager fsm : mFragmentStore.getActiveFragments()) {
            fsm.moveToExpectedState();
        }
    }

    void markStateSaved() {
        stateSaved = true;
    }

    /** Notes a result request of fragment at the root manager, which gets the activity's results. */
    FragmentManager launchForResult(Fragment fragment, int requestCode, Runnable start) {
        // Walks up through each parent fragment's manager until it reaches a manager with no
        // parent; that root's deque gets the entry.
        FragmentManager root = this;
        while (root.parent != null) {
            root = root.parent.mFragmentManager;
        }
        // The entry is queued before start runs, and root is returned so the caller reaches the
        // same deque.
        root.mLaunchedFragments.addLast(new LaunchedFragmentInfo(fragment.mWho, requestCode));
        if (start != null) {
            start.run();
        }
        return root;
    }

    void deliverResult(int resultCode, Intent data) {
        new PluginHandler(0, this).onIntentSenderResult(new ActivityResult(resultCode, data));
    }

    void saveAllState(Bundle out) {
        // Set before the loop, so commits on this manager throw from here on until its state goes
        // up again.
        stateSaved = true;
        ArrayList<Bundle> saved = new ArrayList<>();
        for (Fragment f : getFragments()) {
            Bundle entry = new Bundle();
            entry.putString("class", f.getClass().getName());
            entry.putString("who", f.mWho);
            entry.putString("tag", f.mTag);
            entry.putInt("id", f.mContainerId);
            entry.putBundle("args", f.mArguments);
            Bundle state = new Bundle();
            f.onSaveInstanceState(state);
            Bundle children = new Bundle();
            // Recurses into the child manager, which also marks itself saved; its fragments land
            // under SAVED_KEY inside this fragment's state Bundle.
            f.mChildFragmentManager.saveAllState(children);
            state.putBundle(SAVED_KEY, children);
            entry.putBundle("state", state);
            if (f.mView != null) {
                SparseArray<Parcelable> views = new SparseArray<>();
                f.mView.saveHierarchyState(views);
                entry.putSparseParcelableArray("views", views);
            }
            saved.add(entry);
        }
        out.putParcelableArrayList(SAVED_KEY, saved);
    }

    /** Rebuilds the fragments saved by saveAllState (same who, so their view models are found again). */
    void restoreSaveState(Bundle in) {
        // A null Bundle, or one without the list, restores nothing.
        ArrayList<Bundle> saved = in == null ? null : in.getParcelableArrayList(SAVED_KEY);
        if (saved == null) {
            return;
        }
        for (Bundle entry : saved) {
            String who = entry.getString("who");
            // A retained fragment kept across the configuration change is reused as it is; only
            // fragments missing from the map are built again.
            Fragment f = nonConfig.retained.get(who);
            if (f == null) {
                try {
                    // The class is loaded through the host's class loader with initialize set to
                    // false, then built with its no-argument constructor; any reflection failure
                    // becomes an IllegalStateException naming the class.
                    f = (Fragment) Class.forName(entry.getString("class"), false, host.getClassLoader()).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Unable to instantiate fragment " + entry.getString("class"), e);
                }
                f.mWho = who;
            }
            f.mTag = entry.getString("tag");
            f.mContainerId = entry.getInt("id");
            f.mArguments = entry.getBundle("args");
            f.mSavedFragmentState = entry.getBundle("state");
            f.mSavedViewState = entry.getSparseParcelableArray("views");
            // Saved state is set before addFragment, so create() and createView() consume it as
            // the fragment moves up to curState.
            addFragment(f);
        }
    }
}
