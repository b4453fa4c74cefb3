/*
 * Records add, replace and remove calls as runnables and runs them in order on commit, calling
 * straight into the manager's addFragment and removeFragment. Each add sets the container id and
 * tag just before adding, so the fragments reach the manager's state during the commit call.
 */
package androidx.fragment.app;

import java.util.ArrayList;

/**
 * Adds, replaces and removes fragments as one step. commit runs the step at once (there is no
 * back stack here), so the fragments are in their manager's state when it returns.
 */
public final class FragmentTransaction {
    private final FragmentManager manager;
    private final ArrayList<Runnable> ops = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        ops.add(() -> {
            fragment.mContainerId = containerViewId;
            fragment.mTag = tag;
            manager.addFragment(fragment);
        });
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    /** Removes the fragments in the container, then adds fragment there. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        // Checked when replace is called, not at commit.
        if (containerViewId == 0) {
            throw new IllegalArgumentException("Must use non-zero containerViewId");
        }
        ops.add(() -> {
            // Queued before the add below, so the old fragments in the container are torn down
            // before the new one comes up; the new fragment itself is skipped if it is already
            // there.
            for (Fragment old : manager.getFragments()) {
                if (old.mContainerId == containerViewId && old != fragment) {
                    manager.removeFragment(old);
                }
            }
        });
        return add(containerViewId, fragment, tag);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(() -> manager.removeFragment(fragment));
        return this;
    }

    public int commit() {
        // After saveAllState, commit throws here; commitAllowingStateLoss skips this check.
        if (manager.isStateSaved()) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        return commitAllowingStateLoss();
    }

    public int commitAllowingStateLoss() {
        for (Runnable op : ops) {
            op.run();
        }
        // Cleared after a run, so committing again does nothing; if an op throws, the later ops do
        // not run and the list is kept.
        ops.clear();
        // The returned value is always -1.
        return -1;
    }

    public void commitNow() {
        commit();
    }
}
