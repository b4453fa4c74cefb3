package function;

/** A one-argument Kotlin function that the app-to-app connection answers through (g = invoke). */
public interface BridgeListener<P, R> extends m9.l<P, R> {
}
