package a0;

/** Failed state checks. */
public final class a_2 {
    private a_2() {
    }

    public static void q(String message) {
        throw new IllegalStateException(message);
    }
}
