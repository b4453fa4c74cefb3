/*
 * Holds a fragment's state as its FragmentManager drives it. The int state constants are ordered,
 * so moving up or down can compare them, and the manager sets and clears the host, container and
 * view as the state changes. View models come from the manager's non-config store, looked up for
 * this fragment. Result requests are queued at the manager and sent out under one shared request
 * code, which FragmentActivity routes back. The overridable lifecycle methods here do nothing by
 * default.
 */
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.UUID;

/**
 * A part of an activity's screen with its own lifecycle and, between onCreateView and
 * onDestroyView, its own view. Its fragment manager moves it through the states below.
 */
public class Fragment implements LifecycleOwner, ViewModelStoreOwner {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int VIEW_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    /**
     * Starts at INITIALIZING (0) and moves through CREATED (1) up to RESUMED (4); a higher number
     * means further along.
     */
    int mState = INITIALIZING;
    /**
     * A random UUID per instance, so two fragments of the same class still differ; it also appears
     * in toString.
     */
    public String mWho = UUID.randomUUID().toString();
    public boolean mAdded;
    public boolean mRemoving;
    public boolean mRetainInstance;
    public FragmentManager mFragmentManager;
    /**
     * Created eagerly, so getChildFragmentManager never returns null.
     */
    public FragmentManager mChildFragmentManager = new FragmentManager();
    FragmentActivity mHost;
    Fragment mParentFragment;
    Bundle mArguments;
    Bundle mSavedFragmentState;
    SparseArray<Parcelable> mSavedViewState;
    int mContainerId;
    String mTag;
    ViewGroup mContainer;
    View mView;
    ViewLifecycleOwner mViewLifecycleOwner;
    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
    private LifecycleCoroutineScope mLifecycleScope;

    public Fragment() {
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    LifecycleRegistry registry() {
        return mLifecycleRegistry;
    }

    public LifecycleCoroutineScope getLifecycleScope() {
        if (mLifecycleScope == null) {
            mLifecycleScope = LifecycleCoroutineScope.of(mLifecycleRegistry);
        }
        return mLifecycleScope;
    }

    /** Owner whose lifecycle spans the view only: created with it, destroyed with it. */
    public LifecycleOwner getViewLifecycleOwner() {
        if (mViewLifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner for " + this + " when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        return mViewLifecycleOwner;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        if (mFragmentManager == null) {
            throw new IllegalStateException("Can't access ViewModels from detached fragment");
        }
        // The store comes from the manager's nonConfig object, looked up for this fragment; a
        // fragment with no manager has none.
        return mFragmentManager.nonConfig.getViewModelStore(this);
    }

    public void setArguments(Bundle args) {
        // Before attach there is no manager, and any call succeeds. Once the manager's state is
        // saved, which FragmentActivity marks in onStop, setting arguments throws.
        if (mFragmentManager != null && mFragmentManager.isStateSaved()) {
            throw new IllegalStateException("Fragment already added and state has been saved");
        }
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final Bundle requireArguments() {
        if (mArguments == null) {
            throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        }
        return mArguments;
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public final FragmentActivity requireActivity() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return mHost;
    }

    /**
     * The host activity is the context, so this is null whenever mHost is.
     */
    public Context getContext() {
        return mHost;
    }

    public final Context requireContext() {
        // Goes through requireActivity, so a missing host throws the same not-attached exception.
        return requireActivity();
    }

    public View getView() {
        return mView;
    }

    public final View requireView() {
        if (mView == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return mView;
    }

    public final String getTag() {
        return mTag;
    }

    public final int getId() {
        return mContainerId;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    public final Fragment getParentFragment() {
        return mParentFragment;
    }

    public final FragmentManager getParentFragmentManager() {
        if (mFragmentManager == null) {
            throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        }
        return mFragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        return mChildFragmentManager;
    }

    public void setRetainInstance(boolean retain) {
        // The flag is always stored, but the manager's retained set is updated only when a manager
        // is present.
        mRetainInstance = retain;
        if (mFragmentManager != null) {
            if (retain) {
                mFragmentManager.nonConfig.addRetainedFragment(this);
            } else {
                mFragmentManager.nonConfig.removeRetainedFragment(this);
            }
        }
    }

    /** The result comes back to onActivityResult with this request code. */
    public void startActivityForResult(Intent intent, int requestCode) {
        // The manager keeps the fragment's requestCode, and the system sees only
        // FragmentManager.REQUEST_CODE. FragmentActivity.onActivityResult sends that code to
        // deliverResult, which matches the result back to this fragment.
        getParentFragmentManager().launchForResult(this, requestCode, () -> mHost.startActivityForResult(intent, FragmentManager.REQUEST_CODE));
    }

    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        // The request is noted at the root manager, so a failed start is taken back there.
        FragmentManager root = getParentFragmentManager().launchForResult(this, requestCode, null);
        try {
            mHost.startIntentSenderForResult(intent, FragmentManager.REQUEST_CODE, fillInIntent, flagsMask, flagsValues, extraFlags, options);
        } catch (IntentSender.SendIntentException e) {
            // The queue entry just added for this request is taken off the tail, so a later result
            // is not matched to a launch that never started; the exception is then rethrown.
            root.mLaunchedFragments.pollLast();
            throw e;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null means the fragment has no view, so requireView throws.
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    @Override
    public String toString() {
        // For example, a ListFragment with container id 0x7f0a0001 and tag "list" prints as
        // ListFragment{1b6d3586} (<uuid> id=0x7f0a0001 tag=list). The id part is left out when the
        // id is 0, and the tag part when the tag is null.
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this)) + "} (" + mWho
                + (mContainerId != 0 ? " id=0x" + Integer.toHexString(mContainerId) : "")
                + (mTag != null ? " tag=" + mTag : "") + ")";
    }

    /** Lifecycle of a fragment's view. */
    static final class ViewLifecycleOwner implements LifecycleOwner {
        /**
         * This registry is separate from the fragment's, so observers on it follow the view rather
         * than the fragment.
         */
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }
}
