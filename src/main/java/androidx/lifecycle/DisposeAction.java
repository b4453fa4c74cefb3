package androidx.lifecycle;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.DisposableHandle;

/** Merged close action by kind; 4: on close, disposes the handle (stops watching the file). */
public final class DisposeAction implements Function0<Unit> {
    public final int kind;
    public final Object handle;

    public DisposeAction(int kind, Object handle) {
        this.kind = kind;
        this.handle = handle;
    }

    @Override
    public Unit invoke() {
        ((DisposableHandle) handle).dispose();
        return Unit.INSTANCE;
    }
}
