/*
 * Holds one value and a version that each setValue raises. Every observer is wrapped in a Wrapper
 * that records the last version it was given, so it is told of each value at most once and only
 * while active. Owner-bound wrappers are lifecycle observers that become active at STARTED and
 * remove themselves at DESTROYED. Wrappers made by observeForever are active at once.
 */
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A value observers see on the main thread. An observer bound to an owner gets values only while
 * the owner is at least STARTED (then the latest one it has not seen) and is dropped when the
 * owner is destroyed.
 */
public abstract class LiveData<T> {
    /**
     * A private sentinel, so a stored or pending null can be told apart from no value.
     */
    private static final Object NOT_SET = new Object();
    private static Handler mainHandler;

    private final LinkedHashMap<Observer<? super T>, Wrapper> observers = new LinkedHashMap<>();
    private volatile Object data;
    private volatile Object pending = NOT_SET;
    /**
     * Starts at -1 without a value and at 0 with one. Against a new wrapper's lastVersion of -1,
     * an initial value is delivered and an unset one is not.
     */
    private int version;

    public LiveData(T value) {
        data = value;
        version = 0;
    }

    public LiveData() {
        data = NOT_SET;
        version = -1;
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        Object value = data;
        return value == NOT_SET ? null : (T) value;
    }

    protected void setValue(T value) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke setValue on a background thread");
        }
        version++;
        data = value;
        // The copy lets observers add or remove observers inside onChanged.
        for (Wrapper wrapper : new ArrayList<>(observers.values())) {
            considerNotify(wrapper);
        }
    }

    /** Sets the value from any thread; only the last value posted before the main thread runs is kept. */
    @SuppressWarnings("unchecked")
    protected void postValue(T value) {
        boolean post;
        synchronized (this) {
            // Only a call that finds pending empty posts a task; later calls just overwrite
            // pending. Example: postValue(1) then postValue(2) before the task runs gives a single
            // setValue(2).
            post = pending == NOT_SET;
            pending = value;
        }
        if (!post) {
            return;
        }
        mainHandler().post(() -> {
            Object next;
            synchronized (this) {
                next = pending;
                // Resetting pending under the lock lets the next postValue post a fresh task.
                pending = NOT_SET;
            }
            setValue((T) next);
        });
    }

    /** The main looper's handler, made on first use. */
    static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        Wrapper wrapper = new Wrapper(owner, observer);
        // The observer is the key, so a repeat with the same owner is ignored and the new wrapper
        // is dropped. A repeat with another owner throws.
        Wrapper existing = observers.get(observer);
        if (existing != null) {
            if (existing.owner != owner) {
                throw new IllegalArgumentException("Cannot add the same observer with different lifecycles");
            }
            return;
        }
        observers.put(observer, wrapper);
        // With a LifecycleRegistry, addObserver replays the owner's events, so an owner already
        // STARTED makes the wrapper active and delivers the current value here.
        owner.getLifecycle().addObserver(wrapper);
    }

    public void observeForever(Observer<? super T> observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        Wrapper wrapper = new Wrapper(null, observer);
        observers.put(observer, wrapper);
        wrapper.setActive(true);
    }

    public void removeObserver(Observer<? super T> observer) {
        Wrapper wrapper = observers.remove(observer);
        if (wrapper != null) {
            if (wrapper.owner != null) {
                wrapper.owner.getLifecycle().removeObserver(wrapper);
            }
            // Clearing active stops delivery even if a setValue loop still holds this wrapper in
            // its copy.
            wrapper.active = false;
        }
    }

    public boolean hasObservers() {
        return !observers.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private void considerNotify(Wrapper wrapper) {
        // A wrapper that turns active again is not sent a value it has already received.
        if (!wrapper.active || wrapper.lastVersion >= version) {
            return;
        }
        wrapper.lastVersion = version;
        wrapper.observer.onChanged((T) data);
    }

    private final class Wrapper implements LifecycleEventObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active;
        int lastVersion = -1;

        Wrapper(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = owner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            setActive(state.isAtLeast(Lifecycle.State.STARTED));
        }

        void setActive(boolean nowActive) {
            if (active == nowActive) {
                return;
            }
            active = nowActive;
            if (active) {
                considerNotify(this);
            }
        }
    }
}
