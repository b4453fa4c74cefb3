package a9;

/** kotlin.Unit under its shipped short name: {@code a} is the one Unit value. */
public final class l {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;

    private l() {
    }
}
