package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lifecycle that its owner moves (handleLifecycleEvent). d is the current state; observers are
 * walked one event at a time, in the order they were added, up to or down to it.
 */
public class b0_2 extends Lifecycle {
    public o_2 d = o_2.INITIALIZED;
    private final z_2 owner;
    private final LinkedHashMap<x_2, o_2> observers = new LinkedHashMap<>();
    private boolean syncing;
    private boolean again;

    public b0_2(z_2 owner) {
        this.owner = owner;
    }

    @Override
    public o_2 getCurrentState() {
        return d;
    }

    @Override
    public void a(x_2 observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        observers.put(observer, d == o_2.DESTROYED ? o_2.DESTROYED : o_2.INITIALIZED);
        sync();
    }

    @Override
    public void b(x_2 observer) {
        observers.remove(observer);
    }

    public void handleLifecycleEvent(n_2 event) {
        setCurrentState(event.a());
    }

    public void setCurrentState(o_2 state) {
        if (d == state) {
            return;
        }
        if (d == o_2.INITIALIZED && state == o_2.DESTROYED) {
            throw new IllegalStateException("State must be at least CREATED to move to DESTROYED");
        }
        d = state;
        sync();
        if (d == o_2.DESTROYED) {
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
                for (x_2 observer : new ArrayList<>(observers.keySet())) {
                    while (true) {
                        o_2 state = observers.get(observer);
                        if (state == null || state == d) {
                            break;
                        }
                        n_2 event = state.compareTo(d) < 0 ? n_2.upFrom(state) : n_2.downFrom(state);
                        if (event == null) {
                            break;
                        }
                        observers.put(observer, event.a());
                        observer.j(owner, event);
                    }
                }
            } while (again);
        } finally {
            syncing = false;
        }
    }

}
