package functions;

import kotlin.jvm.functions.Function1;

/** A one-argument Kotlin function, so Kotlin callers take it as (P) -> R. */
public interface BridgeListener<P, R> extends Function1<P, R> {
}
