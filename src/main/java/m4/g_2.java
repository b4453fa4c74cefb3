package m4;

/** Result checks of the coroutine bodies. */
public final class g_2 {
    private g_2() {
    }

    /** Throws the failure a resumed result carries; a plain value passes. */
    public static void x(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }
}
