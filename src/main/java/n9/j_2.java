package n9;

import kotlin.jvm.internal.Lambda;

/** Base of the compiled lambdas (kotlin.jvm.internal.Lambda). */
public abstract class j_2 extends Lambda<Object> {
    public j_2(int arity) {
        super(arity);
    }
}
