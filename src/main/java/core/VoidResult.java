package core;

import kotlin.Unit;

/** The name the compiled lambdas give kotlin.Unit; INSTANCE is the one Unit value. */
public final class VoidResult {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private VoidResult() {
    }
}
