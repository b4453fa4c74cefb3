/*
 * Robolectric tests for AesSivKeyManager, whose integer constructor argument picks the operation
 * under test. The operations are: parsing and serializing AES-SIV parameters and keys, serializing
 * a legacy proto key, turning a crash report into JSON bytes, and building CMAC and HMAC
 * primitives in one-shot and chunked form. Key parsing is checked for the type URL, the version,
 * the key size and malformed bytes, each failing with its own exception and message. MAC results
 * are compared with a fixed CMAC test vector and with an HMAC-SHA256 tag computed by the JDK, so
 * both primitives are checked against values this code did not produce.
 */
package app.tasks;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import static app.core.CryptoHelperTest.expect;

import aead.*;
import bytes.ImmutableBytes;
import chunked.ChunkedMac;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import holders.ValueHolder;
import internal.*;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import mac.HmacHashType;
import mac.HmacVariant;
import mackeys.*;
import model.CrashReport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import primitives.MacPrimitive;
import proto.*;

@RunWith(RobolectricTestRunner.class)
public class AesSivKeyManagerTest {
    /**
     * The type URL a key must carry to be parsed as an AES-SIV key.
     */
    private static final String SIV_URL = "type.googleapis.com/google.crypto.tink.AesSivKey";
    // NIST SP 800-38B, AES-256 CMAC example with one block
    private static final byte[] CMAC_KEY = HexFormat.of().parseHex("603deb1015ca71be2b73aef0857d77811f352c073b6108d72d9810a30914dff4");
    private static final byte[] MSG = HexFormat.of().parseHex("6bc1bee22e409f96e93d7e117393172a");
    private static final byte[] CMAC_TAG = HexFormat.of().parseHex("28a7023f452e8f82bd4bf28d8c37c35c");
    /**
     * Short alias used in the expect calls.
     */
    private static final Class<GeneralSecurityException> GSE = GeneralSecurityException.class;
    /**
     * The instance used for parameter and key parsing and serialization.
     */
    private final AesSivKeyManager manager = new AesSivKeyManager(3);

    /**
     * Builds a serialized AES-SIV key: field 1 holds the version and field 2 the key bytes, with a
     * RAW output prefix and no id.
     */
    private static ProtoKeySerialization sivKey(int version, byte[] keyValue, String url) throws Exception {
        GeneratedMessageLite proto = new GeneratedMessageLite();
        proto.set(1, (long) version);
        proto.set(2, ByteString.copyFrom(keyValue, 0, keyValue.length));
        return ProtoKeySerialization.create(url, proto.toByteString(), KeyMaterialType.SYMMETRIC, OutputPrefixType.RAW, null);
    }

    /**
     * An HMAC-SHA256 key over CMAC_KEY's 32 bytes with the TINK variant and id 7; its tags are a
     * 5-byte prefix followed by 16 tag bytes.
     */
    private static HmacKey hmacKey() throws Exception {
        return new HmacKey(new mac.AesSivParameters(32, 16, HmacVariant.TINK, HmacHashType.SHA256), ImmutableBytes.copyFrom(CMAC_KEY), 7);
    }

    @Test
    public void aesSivParametersKeysLegacyKeyAndReportJson() throws Exception {
        // Each variant must come through a serialize-then-parse round trip unchanged.
        for (AeadVariant variant : AeadVariant.values()) {
            AesSivParameters params = new AesSivParameters(48, variant);
            assertEquals(params, manager.parseParameters(manager.serializeParameters(params)));
        }
        // CMAC_KEY zero-padded to 64 bytes, a size the parser accepts.
        byte[] raw = Arrays.copyOf(CMAC_KEY, 64);
        AesSivKey key = new AesSivKey(new AesSivParameters(64, AeadVariant.TINK), new ValueHolder(13, ImmutableBytes.copyFrom(raw)), 42);
        ProtoKeySerialization serialized = manager.serializeKey(key);
        AesSivKey back = (AesSivKey) manager.parseKey(serialized);
        assertArrayEquals(raw, ((ImmutableBytes) back.keyBytes.value).toByteArray());
        assertEquals(key.parameters, back.parameters);
        assertEquals(Integer.valueOf(42), back.idRequirement);
        // TINK output prefix: the byte 1, then id 42 as a 4-byte big-endian integer.
        assertArrayEquals(new byte[] {1, 0, 0, 0, 42}, back.outputPrefix.toByteArray());

        // A legacy key already holds its serialization, so that same object is returned.
        assertSame(serialized, new AesSivKeyManager(0).serializeKey(new LegacyProtoKey(serialized)));
        byte[] json = (byte[]) new AesSivKeyManager(0).apply(new CrashReport().set("platform", 4));
        assertEquals("{\"platform\":4}", new String(json, UTF_8));
    }

    @Test
    public void aesSivRefusesWrongUrlVersionLengthAndBytes() throws Exception {
        expect(IllegalArgumentException.class, "Wrong type URL", () -> manager.parseKey(sivKey(0, new byte[64], "type.googleapis.com/other")));
        KeyTemplateBuilder template = KeyTemplate.newBuilder().setTypeUrl("type.googleapis.com/other");
        expect(IllegalArgumentException.class, "type.googleapis.com/other",
                () -> manager.parseParameters(ProtoParametersSerialization.create((KeyTemplate) template.build())));
        expect(GSE, "Only version 0", () -> manager.parseKey(sivKey(1, new byte[64], SIV_URL)));
        expect(InvalidAlgorithmParameterException.class, "Invalid key size 20", () -> manager.parseKey(sivKey(0, new byte[20], SIV_URL)));
        // Three bytes that do not parse as a complete key message; the parse failure is reported
        // as GeneralSecurityException.
        ProtoKeySerialization truncated = ProtoKeySerialization.create(SIV_URL, ByteString.copyFrom(new byte[] {0x12, 5, 1}, 0, 3), KeyMaterialType.SYMMETRIC, OutputPrefixType.RAW, null);
        expect(GSE, "Parsing AesSivKey failed", () -> manager.parseKey(truncated));
    }

    @Test
    public void macPrimitivesComputeRealTagsByKind() throws Exception {
        AesCmacKey cmacKey = new AesCmacKey(new AesCmacParameters(32, 16, HmacVariant.NO_PREFIX), ImmutableBytes.copyFrom(CMAC_KEY), null);
        MacPrimitive cmac = (MacPrimitive) new AesSivKeyManager(24).constructPrimitive(cmacKey);
        assertArrayEquals(CMAC_TAG, cmac.computeMac(MSG));
        cmac.verifyMac(CMAC_TAG, MSG);
        ChunkedMac chunkedCmac = (ChunkedMac) new AesSivKeyManager(25).constructPrimitive(cmacKey);
        // Splitting the 16-byte message into 5 and 11 bytes must give the same tag as the one-shot
        // call.
        chunkedCmac.update(ByteBuffer.wrap(MSG, 0, 5)).update(ByteBuffer.wrap(MSG, 5, 11));
        assertArrayEquals(CMAC_TAG, chunkedCmac.computeMac());

        Mac jce = Mac.getInstance("HmacSHA256");
        jce.init(new SecretKeySpec(CMAC_KEY, "HmacSHA256"));
        // Expected HMAC output: the prefix {1,0,0,0,7} for id 7, followed by the first 16 bytes of
        // the JDK's HMAC-SHA256 of MSG, 21 bytes in all.
        byte[] expected = Arrays.copyOf(new byte[] {1, 0, 0, 0, 7}, 21);
        System.arraycopy(jce.doFinal(MSG), 0, expected, 5, 16);
        MacPrimitive hmac = (MacPrimitive) new AesSivKeyManager(26).constructPrimitive(hmacKey());
        assertArrayEquals(expected, hmac.computeMac(MSG));
        ChunkedMac chunkedHmac = (ChunkedMac) new AesSivKeyManager(27).constructPrimitive(hmacKey());
        chunkedHmac.update(ByteBuffer.wrap(MSG));
        chunkedHmac.verifyMac(expected);

        // the same HMAC key as a legacy proto (1 version, 2 params {1 hash SHA256=3, 2 tag}, 3 key)
        GeneratedMessageLite params = new GeneratedMessageLite();
        params.set(1, 3L);
        params.set(2, 16L);
        GeneratedMessageLite proto = new GeneratedMessageLite();
        proto.set(2, params.toByteString());
        proto.set(3, ByteString.copyFrom(CMAC_KEY, 0, 32));
        // Carried as a TINK legacy key with id 7, this must produce the same prefixed tag as
        // hmacKey().
        ProtoKeySerialization legacy = ProtoKeySerialization.create("type.googleapis.com/google.crypto.tink.HmacKey", proto.toByteString(), KeyMaterialType.SYMMETRIC, OutputPrefixType.TINK, 7);
        MacPrimitive legacyMac = (MacPrimitive) new AesSivKeyManager(0).constructPrimitive(new LegacyProtoKey(legacy));
        assertArrayEquals(expected, legacyMac.computeMac(MSG));
    }

    @Test
    public void macsRefuseTamperedMessagesAndWrongKeyLength() throws Exception {
        byte[] tampered = MSG.clone();
        // Flipping one bit of the first byte must make verification fail.
        tampered[0] ^= 1;
        MacPrimitive hmac = (MacPrimitive) new AesSivKeyManager(26).constructPrimitive(hmacKey());
        byte[] tag = hmac.computeMac(MSG);
        expect(GSE, "invalid MAC", () -> hmac.verifyMac(tag, tampered));
        ChunkedMac chunked = (ChunkedMac) new AesSivKeyManager(27).constructPrimitive(hmacKey());
        // The chunked form fails the same way once the tampered data is fed in.
        expect(GSE, "invalid MAC", () -> chunked.update(ByteBuffer.wrap(tampered)).verifyMac(tag));
        // A 16-byte CMAC key is refused by both the one-shot and the chunked kind, since both
        // require 32 bytes.
        AesCmacKey shortKey = new AesCmacKey(new AesCmacParameters(16, 16, HmacVariant.NO_PREFIX), ImmutableBytes.copyFrom(new byte[16]), null);
        for (int kind : new int[] {24, 25}) {
            expect(GSE, "must be 32 bytes", () -> new AesSivKeyManager(kind).constructPrimitive(shortKey));
        }
    }
}
