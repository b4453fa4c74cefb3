package lang;

import kotlin.jvm.internal.Lambda;

/** Base of the Java-written Kotlin lambdas (the arity is the number of parameters). */
public abstract class BridgeCallback<R> extends Lambda<R> {
    public BridgeCallback(int arity) {
        super(arity);
    }
}
