package function;

import kotlin.jvm.functions.Function1;

/** A one-argument Kotlin function that the app-to-app connection answers through. */
public interface BridgeListener<P, R> extends Function1<P, R> {
}
