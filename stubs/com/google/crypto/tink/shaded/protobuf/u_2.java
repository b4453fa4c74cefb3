// Stand-in for the shaded protobuf runtime's GeneratedMessageLite.Builder.
package com.google.crypto.tink.shaded.protobuf;

public class u_2 {
    /** The message under construction. */
    public Object b;
    private boolean built;

    public u_2(GeneratedMessageLite message) {
        b = message;
    }

    /** copyOnWrite: a message already handed out by b() is copied before it is changed. */
    public void e() {
        if (built) {
            b = ((GeneratedMessageLite) b).copy();
            built = false;
        }
    }

    /** build */
    public Object b() {
        built = true;
        return b;
    }
}
