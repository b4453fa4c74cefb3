package androidx.lifecycle;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.DisposableHandle;

/** Merged close action by kind; 4: on close, disposes the handle (stops watching the file). */
public final class DisposeAction implements Function0<Unit> {
    public final int kind;
    public final Object a;

    public DisposeAction(int kind, Object handle) {
        this.kind = kind;
        this.a = handle;
    }

    @Override
    public Unit invoke() {
        ((DisposableHandle) a).dispose();
        return Unit.INSTANCE;
    }
}
