package runtime;

import kotlin.jvm.internal.Intrinsics;

/** Property checks of the compiled code, handed on to the Kotlin runtime. */
public final class Checks {
    private Checks() {
    }

    /** Always throws UninitializedPropertyAccessException naming the lateinit property. */
    public static void throwUninitializedProperty(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
