/*
 * Robolectric tests for several SharedHelper constructors. They cover the storage cipher that
 * keeps its key in SharedPreferences (wrapped or plain), the preferences migration callback, and
 * the AES-GCM, AES-EAX, HMAC and CTR-HMAC parameter builders. They also cover a serialization
 * registry and a snapshot taken from it. Most builder tests set fields one at a time and check
 * that build names the first missing or invalid field, so they pin the order of the checks as well
 * as the checks themselves. expect asserts both the exception type and a substring of its message.
 */
package app.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import aead.*;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import app.tasks.AesSivKeyManager;
import bytes.ImmutableBytes;
import channel.RequestContext;
import holders.ValueHolder;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.*;
import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import mac.HmacHashType;
import mac.HmacVariant;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import securestorage.*;
import serialization.*;

@RunWith(RobolectricTestRunner.class)
public class CryptoHelperTest {
    /**
     * The type URL under which both SIV parsers register.
     */
    private static final String SIV_URL = "type.googleapis.com/google.crypto.tink.AesSivKey";
    private static final Class<GeneralSecurityException> GSE = GeneralSecurityException.class;
    private static final Class<InvalidAlgorithmParameterException> IAPE = InvalidAlgorithmParameterException.class;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final byte[] msg = "secret value".getBytes(UTF_8);

    /**
     * Asserts the exception type and that its message contains the text; the actual message is
     * passed as the failure text, so a mismatch shows what was thrown.
     */
    public static void expect(Class<? extends Throwable> type, String message, ThrowingRunnable run) {
        Throwable t = assertThrows(type, run);
        assertTrue(t.getMessage(), t.getMessage().contains(message));
    }

    private SharedPreferences prefs(String name) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * An AES/ECB/PKCS5Padding cipher with the same key on every call. The encrypt-mode instance
     * wraps the generated key on first start, and the decrypt-mode instance unwraps it on a later
     * start.
     */
    private static Cipher wrapping(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(new byte[16], "AES"));
        return cipher;
    }

    @Test
    public void storageCipherKeepsKeyWrappedAndRoundTrips() throws Exception {
        StorageConfig options = new StorageConfig("wrapped", false);
        SharedHelper first = new SharedHelper(ctx, wrapping(Cipher.ENCRYPT_MODE), options);
        // The only entry in the "wrapped" file is the stored key as Base64 text.
        String stored = (String) prefs("wrapped").getAll().values().iterator().next();
        byte[] raw = ((SecretKeySpec) first.getQuaternary()).getEncoded();
        // The decoded stored value differs from the live key, so the key is kept only in wrapped
        // form.
        assertFalse(Arrays.equals(raw, Base64.decode(stored, Base64.DEFAULT)));
        byte[] sealed = first.encrypt(msg);
        // For the 12-byte message the output is 12 + 12 + 16 = 40 bytes: 12 bytes before the
        // ciphertext and 16 after it.
        assertEquals(12 + msg.length + 16, sealed.length);
        // a later start unwraps the same key and keeps the stored entry
        SharedHelper later = new SharedHelper(ctx, wrapping(Cipher.DECRYPT_MODE), options);
        assertArrayEquals(msg, later.decrypt(sealed));
        assertEquals(stored, prefs("wrapped").getAll().values().iterator().next());
        // Flipping one bit near the end makes decrypt throw AEADBadTagException.
        sealed[sealed.length - 3] ^= 1;
        assertThrows(AEADBadTagException.class, () -> later.decrypt(sealed));
    }

    @Test
    public void storageCipherWithoutKeyCipherAndClearPreferences() throws Exception {
        // A null preferences name sends the key to the default file checked below, and a null key
        // cipher stores it unwrapped.
        StorageConfig options = new StorageConfig(null, false);
        SharedHelper helper = new SharedHelper(ctx, null, options);
        byte[] sealed = helper.encrypt(msg);
        // A second instance reads the same stored key, so it can decrypt the first one's output.
        assertArrayEquals(msg, new SharedHelper(ctx, null, options).decrypt(sealed));
        // Clearing empties the file, so the next instance makes a new key and the old ciphertext
        // no longer authenticates.
        helper.clearPreferences(ctx);
        assertTrue(prefs("FlutterSecureStorage").getAll().isEmpty());
        SharedHelper fresh = new SharedHelper(ctx, null, options);
        assertThrows(AEADBadTagException.class, () -> fresh.decrypt(sealed));
    }

    @Test
    public void migrationCallbacksCompleteOrReset() {
        List<Object> seen = new ArrayList<>();
        // Records "ok" on success and the exception itself on error.
        PreferencesMigrationCallback callback = new PreferencesMigrationCallback() {
            public void onSuccess(Object result) { seen.add("ok"); }
            public void onError(Exception e) { seen.add(e); }
        };
        prefs("m").edit().putString("k", "v").commit();
        RequestContext request = new RequestContext(ctx, "m");
        SecureStorage keep = new SecureStorage(new StorageConfig("m", false));
        // onSuccess reports ok and sets MIGRATION_DONE in the migrated file.
        new SharedHelper(keep, request, callback, "RSA").onSuccess(null);
        assertEquals("ok", seen.get(0));
        assertTrue(prefs("m").getBoolean(SecureStorage.MIGRATION_DONE, false));
        Exception cause = new IllegalStateException();
        // With false in the config, onError passes on a new exception whose message names the
        // algorithm in parentheses and whose cause is the original, and the old data stays.
        new SharedHelper(keep, request, callback, "RSA").onError(cause);
        assertTrue(((Exception) seen.get(1)).getMessage().contains("(RSA)"));
        assertSame(cause, ((Exception) seen.get(1)).getCause());
        assertEquals("v", prefs("m").getString("k", null));
        // With true in the config, an error instead clears the old data, marks the migration done
        // and reports success.
        new SharedHelper(new SecureStorage(new StorageConfig("m", true)), request, callback, "RSA").onError(cause);
        assertEquals("ok", seen.get(2));
        assertNull(prefs("m").getString("k", null));
        assertTrue(prefs("m").getBoolean(SecureStorage.MIGRATION_DONE, false));
    }

    @Test
    public void aesGcmAndEaxBuildersReportFirstMissingFieldAndSizes() throws Exception {
        // The GCM builder reports the first missing field in the order key size, IV size, variant,
        // tag size.
        SharedHelper gcm = new SharedHelper(18, false);
        ThrowingRunnable g = gcm::buildAesGcmParameters;
        expect(GSE, "Key size is not set", g);
        // setKeySize rejects 20 at once with InvalidAlgorithmParameterException and accepts 24.
        expect(IAPE, "Invalid key size 20", () -> gcm.setKeySize(20));
        gcm.setKeySize(24);
        expect(GSE, "IV size is not set", g);
        gcm.useDefaultIvSize();
        expect(GSE, "Variant is not set", g);
        gcm.setQuaternary(AeadVariant.TINK);
        expect(GSE, "Tag size is not set", g);
        gcm.useDefaultTagSize();
        // The defaults give a 12-byte IV and a 16-byte tag.
        AesGcmParameters p = gcm.buildAesGcmParameters();
        assertEquals(Arrays.asList(24, 12, 16, AeadVariant.TINK), Arrays.asList(p.keySizeBytes, p.ivSizeBytes, p.tagSizeBytes, p.variant));

        SharedHelper eax = new SharedHelper(19, false);
        ThrowingRunnable x = eax::buildAesEaxParameters;
        eax.setKeySize(16);
        // Unlike GCM, the EAX builder checks the variant before the IV size.
        expect(GSE, "Variant is not set", x);
        eax.setQuaternary(AeadVariant.NO_PREFIX);
        expect(GSE, "IV size is not set", x);
        // setIvSize rejects 13 at once and accepts 16.
        expect(GSE, "Invalid IV size in bytes 13", () -> eax.setIvSize(13));
        eax.setIvSize(16);
        expect(GSE, "Tag size is not set", x);
        eax.useDefaultTagSize();
        assertEquals(16, eax.buildAesEaxParameters().ivSizeBytes);
    }

    @Test
    public void hmacBuilderFieldsSizesAndTagBoundsPerHash() throws Exception {
        SharedHelper b = new SharedHelper(19, false);
        ThrowingRunnable h = b::buildAesParameters;
        // The missing fields are reported in the order key size, tag size, hash type, variant, and
        // only then are the values checked.
        expect(GSE, "key size is not set", h);
        b.setPrimary(15);
        expect(GSE, "tag size is not set", h);
        b.setSecondary(9);
        expect(GSE, "hash type is not set", h);
        b.setTertiary(HmacHashType.SHA256);
        expect(GSE, "variant is not set", h);
        b.setQuaternary(HmacVariant.LEGACY);
        // A 15-byte key fails with InvalidAlgorithmParameterException. After the key is raised to
        // 16, the 9-byte tag fails the 10-byte minimum.
        expect(IAPE, "at least 16 bytes", h);
        b.setPrimary(16);
        expect(GSE, "at least 10 bytes", h);
        // The maximum tag size for each hash, in ordinal order. Each hash is built at exactly its
        // bound and then rejected at bound + 1, with a message naming the bound and the hash.
        int[] max = {20, 28, 32, 48, 64};
        for (HmacHashType hash : HmacHashType.values()) {
            int bound = max[hash.ordinal()];
            b.setTertiary(hash);
            b.setSecondary(bound);
            assertEquals(bound, b.buildAesParameters().tagSizeBytes);
            b.setSecondary(bound + 1);
            expect(GSE, "at most " + bound + " bytes for " + hash, h);
        }
    }

    /**
     * Key material of n bytes; only its length matters to the checks below.
     */
    private static ValueHolder bytes(int n) {
        return new ValueHolder(13, ImmutableBytes.copyFrom(new byte[n]));
    }

    @Test
    public void ctrHmacKeyBuilderChecksEachStep() throws Exception {
        SharedHelper b = new SharedHelper(19, false);
        ThrowingRunnable c = b::buildAesCtrHmacParameters;
        // Build checks, in order: the parameters, the key material, the AES size against 16, the
        // HMAC size against 32, and then the ID requirement.
        expect(GSE, "Cannot build without parameters", c);
        b.setPrimary(new CtrHmacAeadParameters(16, 32, AeadVariant.CRUNCHY));
        expect(GSE, "Cannot build without key material", c);
        b.setSecondary(bytes(32));
        // Both sizes are wrong here (32 for AES and 31 for HMAC), but the AES mismatch is reported
        // first.
        b.setTertiary(bytes(31));
        expect(GSE, "AES key size mismatch", c);
        b.setSecondary(bytes(16));
        expect(GSE, "HMAC key size mismatch", c);
        b.setTertiary(bytes(32));
        expect(GSE, "Cannot create key without ID requirement", c);
        // The CRUNCHY variant needs an ID. With 0x01020304 the output prefix is a 0 byte followed
        // by the ID in big-endian order: {0, 1, 2, 3, 4}.
        b.setQuaternary(0x01020304);
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4}, b.buildAesCtrHmacParameters().outputPrefix.toByteArray());
        // The NO_PREFIX variant refuses a key that has an ID set.
        b.setPrimary(new CtrHmacAeadParameters(16, 32, AeadVariant.NO_PREFIX));
        expect(GSE, "Cannot create key with ID requirement", c);
    }

    @Test
    public void serializationRegistryAcceptsSameParserAndRefusesAnother() throws Exception {
        SharedHelper registry = new SharedHelper(4);
        KeyDecoder keyParser = new KeyDecoder(SIV_URL, new AesSivKeyManager(3));
        ParamsDecoder paramsParser = new ParamsDecoder(SIV_URL, new AesSivKeyManager(3));
        registry.registerParser(keyParser);
        // Registering the same instance again is accepted, while a new instance for the same URL
        // is refused as non-equal.
        registry.registerParser(keyParser);
        registry.registerSerializer(paramsParser);
        registry.registerSerializer(paramsParser);
        expect(GSE, "Attempt to register non-equal parser",
                () -> registry.registerParser(new KeyDecoder(SIV_URL, new AesSivKeyManager(3))));
        expect(GSE, "Attempt to register non-equal parser",
                () -> registry.registerSerializer(new ParamsDecoder(SIV_URL, new AesSivKeyManager(3))));
        // The snapshot parses parameters that a key manager serialized back into equal parameters.
        RegistrySnapshot snapshot = new RegistrySnapshot(registry);
        aead.AesSivParameters params = new aead.AesSivParameters(64, AeadVariant.TINK);
        assertEquals(params, snapshot.parseParameters(new AesSivKeyManager(3).serializeParameters(params)));
        // A helper built from the snapshot accepts the same parser instance again without
        // throwing.
        new SharedHelper(snapshot).registerParser(keyParser);
    }
}
