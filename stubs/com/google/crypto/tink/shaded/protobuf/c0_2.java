// Stand-in for the shaded protobuf runtime's InvalidProtocolBufferException.
package com.google.crypto.tink.shaded.protobuf;

import java.io.IOException;

public class c0_2 extends IOException {
    public c0_2(String message) {
        super(message);
    }
}
