/*
 * Steps one fragment between lifecycle states, one state at a time, toward a target: the manager's
 * curState while the fragment is added, and INITIALIZING otherwise. Each step calls the fragment's
 * callbacks, feeds the fragment's and its view's lifecycle registries, and moves the fragment's
 * child manager, so a whole nested tree follows each step. Upward steps run create, createView,
 * start and resume; downward steps run pause, stop, destroyView and destroy.
 */
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
/** Moves one fragment, step by step, to the state its manager and its added flag allow. */
public final class FragmentStateManager {
    public final Fragment mFragment;
    private final FragmentManager manager;
    /**
     * Guards against re-entry for this fragment: a nested call during a step returns at once, and
     * the running loop keeps going toward the target it computed at its start.
     */
    private boolean moving;

    FragmentStateManager(Fragment fragment, FragmentManager manager) {
        this.mFragment = fragment;
        this.manager = manager;
    }

    void moveToExpectedState() {
        if (moving) {
            return;
        }
        moving = true;
        try {
            Fragment f = mFragment;
            // The target is read once. For example, an added fragment at INITIALIZING with
            // curState STARTED takes three loop turns: create, createView, then ON_START.
            int target = f.mAdded ? manager.curState : Fragment.INITIALIZING;
            while (f.mState != target) {
                if (f.mState < target) {
                    switch (f.mState) {
                        case Fragment.INITIALIZING: create(); break;
                        case Fragment.CREATED: createView(); break;
                        case Fragment.VIEW_CREATED: event(Lifecycle.Event.ON_START, Fragment.STARTED); break;
                        // The default covers the remaining upward step, STARTED to RESUMED.
                        default: event(Lifecycle.Event.ON_RESUME, Fragment.RESUMED); break;
                    }
                } else {
                    switch (f.mState) {
                        case Fragment.RESUMED: event(Lifecycle.Event.ON_PAUSE, Fragment.STARTED); break;
                        case Fragment.STARTED: event(Lifecycle.Event.ON_STOP, Fragment.VIEW_CREATED); break;
                        case Fragment.VIEW_CREATED: destroyView(); break;
                        // The default covers the last downward step, CREATED to INITIALIZING.
                        default: destroy(); break;
                    }
                }
            }
        } finally {
            // Cleared in finally, so a callback that throws does not leave the guard set and block
            // later moves.
            moving = false;
        }
    }

    private void create() {
        Fragment f = mFragment;
        f.mHost = manager.host;
        f.mParentFragment = manager.parent;
        // The child manager is attached before onAttach, with the child view model for this
        // fragment's who.
        f.mChildFragmentManager.attach(manager.host, f, manager.nonConfig.getChild(f));
        f.onAttach(manager.host);
        f.mState = Fragment.CREATED;
        f.onCreate(f.mSavedFragmentState);
        if (f.mSavedFragmentState != null) {
            // Children saved under SAVED_KEY are re-added while the child manager is still at
            // INITIALIZING, so they stay uncreated until the child moveToState(CREATED) below
            // creates them.
            f.mChildFragmentManager.restoreSaveState(f.mSavedFragmentState.getBundle(FragmentManager.SAVED_KEY));
        }
        f.registry().handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        f.mChildFragmentManager.moveToState(Fragment.CREATED);
    }

    private void createView() {
        Fragment f = mFragment;
        ViewGroup container = null;
        // Container id 0 means no container, so a view, if one is made, is never added to a
        // parent.
        if (f.mContainerId != 0) {
            // Nested fragments find their container in the parent fragment's view and top-level
            // ones in the activity's decor view; a missing or non-ViewGroup view throws.
            View root = manager.parent != null ? manager.parent.mView : manager.host.getWindow().getDecorView();
            View found = root == null ? null : root.findViewById(f.mContainerId);
            if (!(found instanceof ViewGroup)) {
                throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId) + " for fragment " + f);
            }
            container = (ViewGroup) found;
        }
        f.mContainer = container;
        f.mViewLifecycleOwner = new Fragment.ViewLifecycleOwner();
        View view = f.onCreateView(LayoutInflater.from(manager.host), container, f.mSavedFragmentState);
        f.mView = view;
        f.mState = Fragment.VIEW_CREATED;
        if (view != null) {
            if (container != null) {
                container.addView(view);
            }
            f.onViewCreated(view, f.mSavedFragmentState);
            if (f.mSavedViewState != null) {
                view.restoreHierarchyState(f.mSavedViewState);
                // Saved view state is applied once, then dropped.
                f.mSavedViewState = null;
            }
            f.mViewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        } else {
            // A fragment with no view has no view lifecycle owner, which event() and destroyView()
            // check for.
            f.mViewLifecycleOwner = null;
        }
        // Saved state is consumed here; create() and createView() are the code that reads it.
        f.mSavedFragmentState = null;
        f.mChildFragmentManager.moveToState(Fragment.VIEW_CREATED);
    }

    /** Start/resume go fragment first, then its view, then children; pause/stop the reverse. */
    private void event(Lifecycle.Event event, int state) {
        Fragment f = mFragment;
        // Only ON_START and ON_RESUME count as upward; every other event, including ON_STOP
        // through the default case, is downward.
        boolean up = event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME;
        if (!up) {
            // On the way down, children move first and the fragment's state and callback come
            // last.
            f.mChildFragmentManager.moveToState(state);
            if (f.mViewLifecycleOwner != null) {
                f.mViewLifecycleOwner.registry.handleLifecycleEvent(event);
            }
            f.registry().handleLifecycleEvent(event);
        }
        f.mState = state;
        switch (event) {
            case ON_START: f.onStart(); break;
            case ON_RESUME: f.onResume(); break;
            case ON_PAUSE: f.onPause(); break;
            default: f.onStop(); break;
        }
        if (up) {
            f.registry().handleLifecycleEvent(event);
            if (f.mViewLifecycleOwner != null) {
                f.mViewLifecycleOwner.registry.handleLifecycleEvent(event);
            }
            f.mChildFragmentManager.moveToState(state);
        }
    }

    private void destroyView() {
        Fragment f = mFragment;
        f.mChildFragmentManager.moveToState(Fragment.CREATED);
        if (f.mViewLifecycleOwner != null) {
            f.mViewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
        f.mState = Fragment.CREATED;
        f.onDestroyView();
        if (f.mContainer != null && f.mView != null) {
            f.mContainer.removeView(f.mView);
        }
        f.mView = null;
        f.mContainer = null;
        f.mViewLifecycleOwner = null;
    }

    private void destroy() {
        Fragment f = mFragment;
        // Children are destroyed before the fragment's own ON_DESTROY and onDestroy.
        f.mChildFragmentManager.moveToState(Fragment.INITIALIZING);
        f.registry().handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        f.mState = Fragment.INITIALIZING;
        f.onDestroy();
        f.onDetach();
        f.mHost = null;
        // The state manager leaves the active set itself, so a later addFragment of the same
        // fragment builds a new one.
        manager.mFragmentStore.removeActiveFragment(this);
        // A removed fragment's models go with it; on a configuration change they are kept.
        if (f.mRemoving && !f.mRetainInstance) {
            manager.nonConfig.clearNonConfigState(f);
        }
    }
}
