package w9;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/** A coroutine scope whose context is read through g. */
public interface s_2 extends CoroutineScope {
    d9.g_2 g();

    @Override
    default CoroutineContext getCoroutineContext() {
        return g();
    }

    static s_2 of(CoroutineScope scope) {
        if (scope instanceof s_2) {
            return (s_2) scope;
        }
        return () -> d9.g_2.of(scope.getCoroutineContext());
    }
}
