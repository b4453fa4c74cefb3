package runtime;

import function.BridgeListener;

import kotlin.jvm.internal.Lambda;

/**
 * A Kotlin lambda written out in Java (Lambda is Serializable), usable as a BridgeListener: a
 * subclass implements invoke with the reply handling.
 */
public abstract class BridgeCallback<R> extends Lambda<R> implements BridgeListener<Object, R> {
    public BridgeCallback(int arity) {
        super(arity);
    }
}
