package m9;

import kotlin.jvm.functions.Function1;

/** A one-argument function; g is its invoke. */
public interface l<P, R> extends Function1<P, R> {
    R g(P p);

    @Override
    default R invoke(P p) {
        return g(p);
    }
}
