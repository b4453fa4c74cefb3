package results;

import kotlin.ResultKt;

/** Result checks of the compiled lambdas, handed on to the Kotlin runtime. */
public final class ResultChecks {
    private ResultChecks() {
    }

    /** Throws the exception a failed kotlin.Result carries; any other value passes. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
