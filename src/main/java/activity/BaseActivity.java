/*
 * Adds AndroidX-style services on top of a framework Activity. onCreate restores the saved-state
 * registry before telling context listeners, and FragmentActivity reads from that registry
 * afterwards. View models survive configuration changes because onRetainNonConfigurationInstance
 * hands the ViewModelStore to the next instance's getViewModelStore. Result requests get their own
 * request codes and are routed back through onActivityResult. Back presses go through a lazily
 * built BackDispatcher.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ActivityLifecycleReporter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.savedstate.SavedStateRegistry;

import java.util.ArrayList;
import java.util.HashMap;

import app.tasks.DispatchRunnable;

/**
 * Activity with a lifecycle, view models kept across configuration changes, a saved-state
 * registry, context-available listeners, registered result requests and a back dispatcher.
 */
public abstract class BaseActivity extends Activity implements LifecycleOwner, ViewModelStoreOwner, ActivityResultCaller {
    /**
     * Request codes are handed out from here upward, one per registration: the first launcher gets
     * 0x1000, the next 0x1001, and so on.
     */
    private static final int FIRST_REQUEST_CODE = 0x1000;

    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private final SavedStateRegistry savedStateRegistry = new SavedStateRegistry();
    private final ArrayList<OnContextAvailableListener> contextListeners = new ArrayList<>();
    private final HashMap<Integer, Registration<?, ?>> registrations = new HashMap<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;
    private Context availableContext;
    private ViewModelStore viewModelStore;
    private BackDispatcher backDispatcher;
    private LifecycleCoroutineScope lifecycleScope;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public SavedStateRegistry getSavedStateRegistry() {
        return savedStateRegistry;
    }

    public LifecycleCoroutineScope getLifecycleScope() {
        if (lifecycleScope == null) {
            lifecycleScope = LifecycleCoroutineScope.of(lifecycle);
        }
        return lifecycleScope;
    }

    public void addOnContextAvailableListener(OnContextAvailableListener listener) {
        // When the context is already set, the listener is called right away so a late listener
        // still hears of it; either way it is added to the list.
        if (availableContext != null) {
            listener.onContextAvailable(availableContext);
        }
        contextListeners.add(listener);
    }

    @Override
    public ViewModelStore getViewModelStore() {
        // Before attach there is no application, so asking for view models from a constructor or
        // field initializer throws.
        if (getApplication() == null) {
            throw new IllegalStateException("Your activity is not yet attached to the Application instance. You can't request ViewModel before onCreate call.");
        }
        if (viewModelStore == null) {
            // On a configuration change the previous instance returned its store from
            // onRetainNonConfigurationInstance, so the same view models are picked up here;
            // otherwise a fresh store is made.
            Object kept = getLastNonConfigurationInstance();
            viewModelStore = kept instanceof ViewModelStore ? (ViewModelStore) kept : new ViewModelStore();
        }
        return viewModelStore;
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        // This is null when nothing asked for view models, and the next instance then makes a new
        // store.
        return viewModelStore;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The registry is restored first so that FragmentActivity, after this call returns, can
        // consume its saved fragment state from it.
        savedStateRegistry.performRestore(savedInstanceState);
        availableContext = this;
        // Iterates over a copy. A listener that adds another listener here has that one called at
        // once by addOnContextAvailableListener, and not a second time by this loop.
        for (OnContextAvailableListener listener : new ArrayList<>(contextListeners)) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
        ActivityLifecycleReporter.injectIfNeededIn(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving state drops a lifecycle at STARTED or RESUMED back to CREATED.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            lifecycle.setCurrentState(Lifecycle.State.CREATED);
        }
        super.onSaveInstanceState(outState);
        // The registry's providers, including the fragment state that FragmentActivity registers,
        // write into outState after the framework's own state.
        savedStateRegistry.performSave(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        availableContext = null;
        // The store is cleared only on a real finish; during a configuration change it passes to
        // the next instance instead.
        if (viewModelStore != null && !isChangingConfigurations()) {
            viewModelStore.clear();
        }
    }

    @Override
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        // Post-increment: this registration takes the current code, and the next one starts one
        // higher.
        Registration<I, O> registration = new Registration<>(nextRequestCode++, contract, callback);
        registrations.put(registration.requestCode, registration);
        return registration;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?, ?> registration = registrations.get(requestCode);
        // Unknown codes, including those of unregistered launchers, go to the framework handler.
        if (registration != null) {
            registration.deliver(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public BackDispatcher getBackDispatcher() {
        if (backDispatcher == null) {
            // The fallback calls Activity's onBackPressed directly. Calling this class's override
            // would route back into the dispatcher and recurse when it holds no callbacks.
            BackDispatcher dispatcher = new BackDispatcher(BaseActivity.super::onBackPressed);
            // Stored before any observer is registered, so calls made before ON_CREATE still
            // return this same dispatcher.
            backDispatcher = dispatcher;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The lifecycle may only be touched on the main thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    addObserverForBackInvoker(dispatcher);
                } else {
                    // Off the main thread, the observer registration is posted to the main looper;
                    // FragmentActivity instances post a DispatchRunnable instead of the lambda.
                    new Handler(Looper.getMainLooper()).post(this instanceof FragmentActivity
                            ? new DispatchRunnable(this, 5, dispatcher)
                            : () -> addObserverForBackInvoker(dispatcher));
                }
            }
        }
        return backDispatcher;
    }

    @Override
    public void onBackPressed() {
        getBackDispatcher().onBackPressed();
    }

    /** Hands the window's back dispatcher to ours once the activity is created (API 33+). */
    public void addObserverForBackInvoker(BackDispatcher dispatcher) {
        lifecycle.addObserver((source, event) -> {
            if (event == Lifecycle.Event.ON_CREATE) {
                // Only ON_CREATE sets the invoker. From then on BackDispatcher registers with the
                // window while it holds callbacks.
                dispatcher.setInvoker(getOnBackInvokedDispatcher());
            }
        });
    }

    private final class Registration<I, O> extends ActivityResultLauncher<I> {
        final int requestCode;
        final ActivityResultContract<I, O> contract;
        ActivityResultCallback<O> callback;

        Registration(int requestCode, ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.requestCode = requestCode;
            this.contract = contract;
            this.callback = callback;
        }

        @Override
        public void launch(I input) {
            if (callback == null) {
                throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher");
            }
            startActivityForResult(contract.createIntent(BaseActivity.this, input), requestCode);
        }

        @Override
        public void unregister() {
            callback = null;
            // With the entry removed, a late result for this code falls through to
            // super.onActivityResult.
            registrations.remove(requestCode);
        }

        void deliver(int resultCode, Intent data) {
            if (callback != null) {
                callback.onActivityResult(contract.parseResult(resultCode, data));
            }
        }
    }
}
