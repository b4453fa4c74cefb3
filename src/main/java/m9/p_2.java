package m9;

import kotlin.jvm.functions.Function2;

/** A two-argument function; f is its invoke. */
public interface p_2<A, B, R> extends Function2<A, B, R> {
    R f(A a, B b);

    @Override
    default R invoke(A a, B b) {
        return f(a, b);
    }
}
