/*
 * Ties a FragmentManager to the activity lifecycle and saved state. The manager's state is saved
 * through a registry provider, and it is attached and restored in onCreate. It then moves to the
 * state matching each callback. Results sent under FragmentManager.REQUEST_CODE come back to it.
 */
package androidx.fragment.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import activity.BaseActivity;

/**
 * Activity that hosts fragments: its fragment manager follows the activity (created in onCreate,
 * views made at start, resumed after resume) and its fragments are saved and rebuilt with it.
 */
public class FragmentActivity extends BaseActivity {
    private final FragmentManager fragments = new FragmentManager();

    public FragmentActivity() {
        // Registered in the constructor, so the provider exists before the first
        // onSaveInstanceState calls performSave.
        getSavedStateRegistry().registerSavedStateProvider(FragmentManager.SAVED_KEY, () -> {
            Bundle state = new Bundle();
            fragments.saveAllState(state);
            return state;
        });
    }

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity.onCreate restores the registry first, which consumeRestoredStateForKey
        // below depends on.
        super.onCreate(savedInstanceState);
        // The manager's non-config view model comes from this activity's ViewModelStore, so it
        // carries over a configuration change with that store.
        fragments.attach(this, null, new ViewModelProvider(this).get(FragmentManagerViewModel.class));
        fragments.restoreSaveState(getSavedStateRegistry().consumeRestoredStateForKey(FragmentManager.SAVED_KEY));
        fragments.moveToState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.moveToState(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.moveToState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        fragments.moveToState(Fragment.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // State is marked saved before moving down, so setArguments on these fragments throws from
        // here on.
        fragments.markStateSaved();
        fragments.moveToState(Fragment.VIEW_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragments.moveToState(Fragment.INITIALIZING);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FragmentManager.REQUEST_CODE) {
            fragments.deliverResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
