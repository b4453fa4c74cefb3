/*
 * Keeps the current state and a map from each observer to the last state it was sent. Each change
 * to either runs sync, which steps every observer toward the current state. A new observer starts
 * at INITIALIZED, or at DESTROYED once destroyed, so it replays the events up to the current
 * state. Reaching DESTROYED empties the map after that walk.
 */
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lifecycle that its owner moves (handleLifecycleEvent). state is the current one; observers are
 * walked one event at a time, in the order they were added, up to or down to it.
 */
public class LifecycleRegistry extends Lifecycle {
    public State state = State.INITIALIZED;
    private final LifecycleOwner owner;
    /**
     * The map keeps insertion order, which sync follows. Each value is the state its observer was
     * last moved to.
     */
    private final LinkedHashMap<LifecycleEventObserver, State> observers = new LinkedHashMap<>();
    private boolean syncing;
    private boolean again;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    @Override
    public void addObserver(LifecycleEventObserver observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        // Example: an observer added while RESUMED starts at INITIALIZED, and sync sends it
        // ON_CREATE, then ON_START, then ON_RESUME.
        observers.put(observer, state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        sync();
    }

    @Override
    public void removeObserver(LifecycleEventObserver observer) {
        observers.remove(observer);
    }

    public void handleLifecycleEvent(Event event) {
        setCurrentState(event.getTargetState());
    }

    public void setCurrentState(State next) {
        if (state == next) {
            return;
        }
        if (state == State.INITIALIZED && next == State.DESTROYED) {
            throw new IllegalStateException("State must be at least CREATED to move to DESTROYED");
        }
        state = next;
        sync();
        // Clearing after sync lets every observer first receive the events down to DESTROYED.
        if (state == State.DESTROYED) {
            observers.clear();
        }
    }

    // A change made by an observer while events are being sent restarts the walk instead of
    // nesting it.
    private void sync() {
        if (syncing) {
            again = true;
            return;
        }
        syncing = true;
        try {
            do {
                again = false;
                // Walking a copy lets a callback add or remove observers without a
                // ConcurrentModificationException. A removed observer then reads null below and is
                // skipped.
                for (LifecycleEventObserver observer : new ArrayList<>(observers.keySet())) {
                    while (true) {
                        State observed = observers.get(observer);
                        if (observed == null || observed == state) {
                            break;
                        }
                        Event event = observed.compareTo(state) < 0 ? Event.upFrom(observed) : Event.downFrom(observed);
                        if (event == null) {
                            break;
                        }
                        // The map is updated before the callback, so a restarted walk does not
                        // send this event again.
                        observers.put(observer, event.getTargetState());
                        observer.onStateChanged(owner, event);
                    }
                }
            } while (again);
        } finally {
            syncing = false;
        }
    }

}
