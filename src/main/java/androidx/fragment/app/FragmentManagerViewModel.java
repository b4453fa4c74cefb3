/*
 * Holds per-fragment state keyed by each fragment's who: retained fragments, a ViewModelStore per
 * fragment, and a child FragmentManagerViewModel per fragment. create() hands each child view
 * model to that fragment's child manager, so these objects form a tree that mirrors the fragment
 * nesting. Stores and children are made on first request.
 */
package androidx.fragment.app;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStore;

import java.util.HashMap;

/**
 * What a fragment manager keeps across configuration changes: retained fragments and each
 * fragment's view-model store and child state, by who.
 */
public final class FragmentManagerViewModel extends ViewModel {
    final HashMap<String, Fragment> retained = new HashMap<>();
    private final HashMap<String, ViewModelStore> stores = new HashMap<>();
    private final HashMap<String, FragmentManagerViewModel> children = new HashMap<>();

    public void addRetainedFragment(Fragment fragment) {
        retained.put(fragment.mWho, fragment);
    }

    public void removeRetainedFragment(Fragment fragment) {
        retained.remove(fragment.mWho);
    }

    public ViewModelStore getViewModelStore(Fragment fragment) {
        // Created on first request and kept, so later calls with the same who return the same
        // store.
        ViewModelStore store = stores.get(fragment.mWho);
        if (store == null) {
            store = new ViewModelStore();
            stores.put(fragment.mWho, store);
        }
        return store;
    }

    public FragmentManagerViewModel getChild(Fragment fragment) {
        FragmentManagerViewModel child = children.get(fragment.mWho);
        if (child == null) {
            child = new FragmentManagerViewModel();
            children.put(fragment.mWho, child);
        }
        return child;
    }

    /** The fragment is gone for good: its models are cleared and its child state dropped. */
    public void clearNonConfigState(Fragment fragment) {
        // Removing the child and calling onCleared clears its whole subtree, so the stores of
        // nested fragments go too.
        FragmentManagerViewModel child = children.remove(fragment.mWho);
        if (child != null) {
            child.onCleared();
        }
        ViewModelStore store = stores.remove(fragment.mWho);
        if (store != null) {
            store.clear();
        }
    }

    @Override
    protected void onCleared() {
        // Clears every store and, recursively, every child before dropping the maps.
        for (ViewModelStore store : stores.values()) {
            store.clear();
        }
        stores.clear();
        for (FragmentManagerViewModel child : children.values()) {
            child.onCleared();
        }
        children.clear();
        retained.clear();
    }
}
