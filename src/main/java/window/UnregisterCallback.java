/*
 * A no-argument function that, when invoked, casts the tracker's backend to WindowBackend and
 * removes the stored layout callback from it, then returns Unit; the kind field is stored but
 * invoke does not read it.
 */
package window;

import callbacks.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import windowbackend.WindowBackend;

/** Kind 0: removes the layout callback from the tracker's backend. */
public final class UnregisterCallback implements Function0<Unit> {
    public final WindowInfoTracker tracker;
    public final int kind;
    public final Consumer<Object> callback;

    public UnregisterCallback(WindowInfoTracker tracker, int kind, Consumer<Object> callback) {
        this.tracker = tracker;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public Unit invoke() {
        ((WindowBackend) tracker.backend).unregisterLayoutChangeCallback(callback);
        return Unit.INSTANCE;
    }
}
