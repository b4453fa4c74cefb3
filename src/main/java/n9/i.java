package n9;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's intrinsic checks. */
public final class i {
    private i() {
    }

    /** Throws: the lateinit property was read before it was set. */
    public static void d(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
