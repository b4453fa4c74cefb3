package chunked;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import mackeys.AesCmacKey;
import mackeys.HmacKey;
import macs.PrfMac;

/** A MAC fed in chunks: update() as data arrives, then computeMac() or verifyMac() once. */
public final class ChunkedMac {
    private final PrfMac mac;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public ChunkedMac(AesCmacKey key) {
        mac = new PrfMac(key);
    }

    public ChunkedMac(HmacKey key) throws GeneralSecurityException {
        mac = new PrfMac(key);
    }

    public ChunkedMac update(ByteBuffer chunk) {
        byte[] bytes = new byte[chunk.remaining()];
        chunk.get(bytes);
        // Chunks are buffered whole in memory; the MAC is computed only at the end.
        data.writeBytes(bytes);
        return this;
    }

    /** The tag over everything given so far; the computation then starts over. */
    public byte[] computeMac() throws GeneralSecurityException {
        byte[] tag = mac.computeMac(data.toByteArray());
        // The buffer is reset after the tag, so the next use starts empty.
        data.reset();
        return tag;
    }

    public void verifyMac(byte[] tag) throws GeneralSecurityException {
        byte[] all = data.toByteArray();
        // The reset comes before verifying, so the buffer is cleared even when verification
        // throws.
        data.reset();
        mac.verifyMac(tag, all);
    }
}
