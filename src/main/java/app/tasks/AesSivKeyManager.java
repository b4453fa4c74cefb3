/*
 * Converts AES-SIV parameters and keys between their object form and protobuf serializations under
 * one type URL, and builds MAC primitives from AES-CMAC, HMAC and legacy proto keys. The kind
 * value given at construction picks the branch that serializeKey and constructPrimitive take,
 * while parseKey, parseParameters, serializeParameters and apply ignore it. Parsing checks the
 * type URL and a zero version before it reads the key size and output prefix type, and serializing
 * writes the size and the prefix type back. The static helpers, apart from the Insets accessors
 * and fail (which delegates to Failures.fail), each throw an exception with a message built from
 * their arguments.
 */
package app.tasks;

import aead.AesSivKey;
import aead.AesSivParameters;

import android.graphics.Insets;

import arguments.ArgumentChecks;

import bytes.ImmutableBytes;

import checks.Failures;

import chunked.ChunkedMac;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import common.Triple;

import conversion.VariantConverter;

import errors.AppException;

import holders.ValueHolder;

import internal.KeyManagerRegistry;
import internal.KeyParser;
import internal.KeySerializer;
import internal.LegacyProtoKey;
import internal.OutputPrefixes;
import internal.ParametersParser;
import internal.ParametersSerializer;
import internal.PrimitiveFactory;
import internal.ProtoKeySerialization;
import internal.ProtoParametersSerialization;
import internal.ProviderLookup;
import internal.Serialization;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.Provider;

import json.ReportJson;

import keys.Key;

import mackeys.AesCmacKey;
import mackeys.HmacKey;

import macs.LegacyMac;
import macs.PrfMac;

import model.CrashReport;

import primitives.MacPrimitive;
import primitives.Parameters;

import proto.AesSivKeyFormat;
import proto.AesSivKeyProto;
import proto.KeyMaterialType;
import proto.KeyTemplate;
import proto.KeyTemplateBuilder;

import support.FipsSupport;
import support.ParametersBuilder;

import transport.Transformer;

/** Several small callbacks in one class; {@code kind} selects which one runs. */
public final class AesSivKeyManager implements KeyParser, PrimitiveFactory, ParametersSerializer, ParametersParser, Transformer, KeySerializer {
    /**
     * Only serializeKey and constructPrimitive read this. In serializeKey, 3 selects AES-SIV
     * serialization; in constructPrimitive, 24 to 27 select the CMAC and HMAC branches. Any other
     * value makes that method treat the key as a LegacyProtoKey.
     */
    public final int kind;

    public AesSivKeyManager(int kind) {
        this.kind = kind;
    }

    /**
     * Each Insets accessor here and below returns one side of the given Insets exactly as stored.
     */
    public static int leftOf(Insets insets) {
        return insets.left;
    }

    public static void failCast() {
        throw new ClassCastException();
    }

    /**
     * The message is plain concatenation: index 2 and obj "x" give "Source subfield 2 is present
     * but null: x".
     */
    public static void failNullSubfield(int index, Object obj) {
        throw new IllegalStateException("Source subfield " + index + " is present but null: " + obj);
    }

    /**
     * The prefix str comes first, then obj and obj2 with no separator, so ("a", "b", "pre: ")
     * gives "pre: ab".
     */
    public static void failStateWithPair(Object obj, Object obj2, String str) {
        throw new IllegalStateException(new StringBuilder(str).append(obj).append(obj2).toString());
    }

    /**
     * Builds the same message as rejectArgument, str followed by obj. StringBuilder prints a null
     * obj as "null".
     */
    public static void failArgumentWith(Object obj, String str) {
        throw new IllegalArgumentException(new StringBuilder(str).append(obj).toString());
    }

    public static void failRuntime(String str) {
        throw new RuntimeException(str);
    }

    /**
     * Arguments are joined in call order with no separators: ("i=", 5, ", size=", 3, "") gives
     * "i=5, size=3".
     */
    public static void failIndex(String str, int first, Object obj, int second, Object obj2) {
        throw new IndexOutOfBoundsException(new StringBuilder(str).append(first).append(obj).append(second).append(obj2).toString());
    }

    /**
     * The cause is kept on the RuntimeException, so its stack trace survives, and the message is
     * str followed by obj and obj2.
     */
    public static void failRuntimeWithPair(String str, Object obj, Object obj2, Throwable cause) {
        throw new RuntimeException(new StringBuilder(str).append(obj).append(obj2).toString(), cause);
    }

    public static void failRuntimeWith(String str, Object obj, Throwable cause) {
        throw new RuntimeException(new StringBuilder(str).append(obj).toString(), cause);
    }

    public static int topOf(Insets insets) {
        return insets.top;
    }

    public static void failStateWith(Object obj, String str) {
        throw new IllegalStateException(new StringBuilder(str).append(obj).toString());
    }

    public static void failState(String str) {
        throw new IllegalStateException(str);
    }

    public static int rightOf(Insets insets) {
        return insets.right;
    }

    public static void rejectArgument(Object obj, String str) {
        throw new IllegalArgumentException(new StringBuilder(str).append(obj).toString());
    }

    public static int bottomOf(Insets insets) {
        return insets.bottom;
    }

    /**
     * Unlike the other helpers, this calls obj.toString() directly, so a null obj raises
     * NullPointerException instead of AppException.
     */
    public static void failWith(Object obj, String str) {
        throw new AppException(new StringBuilder(str).append((Object) obj.toString()).toString());
    }

    /**
     * Whether and how this throws is decided by Failures.fail.
     */
    public static void fail(String str) throws GeneralSecurityException {
        Failures.fail(str);
    }

    public static void failFor(Object obj, String str) throws GeneralSecurityException {
        throw new GeneralSecurityException(new StringBuilder(str).append(obj).toString());
    }

    /**
     * Has the same effect as failState: it throws IllegalStateException with str as the message.
     */
    public static void failIllegalState(String str) {
        failState(str);
    }

    /**
     * Only the key size goes into the AesSivKeyFormat message. The variant travels separately as
     * the template's output prefix type.
     */
    @Override
    public ProtoParametersSerialization serializeParameters(Parameters parameters) throws GeneralSecurityException {
        AesSivParameters sivParameters = (AesSivParameters) parameters;
        KeyTemplateBuilder templateBuilder = KeyTemplate.newBuilder();
        templateBuilder.setTypeUrl("type.googleapis.com/google.crypto.tink.AesSivKey");
        GeneratedMessageLite.Builder formatBuilder = AesSivKeyFormat.newBuilder();
        int keySize = sivParameters.keySizeBytes;
        formatBuilder.copyOnWrite();
        // The builder is copied by copyOnWrite() before its message is mutated, so the set lands
        // on the builder's own instance and not on a shared one.
        AesSivKeyFormat.setKeySize((AesSivKeyFormat) formatBuilder.instance, keySize);
        // The format message is stored as raw bytes in the template value, which parseParameters
        // decodes again with AesSivKeyFormat.parseFrom.
        ByteString formatBytes = ((AesSivKeyFormat) formatBuilder.build()).toByteString();
        templateBuilder.setValue(formatBytes);
        templateBuilder.setOutputPrefixType(VariantConverter.toOutputPrefixType(sivParameters.variant));
        return ProtoParametersSerialization.create((KeyTemplate) templateBuilder.build());
    }

    /**
     * Serializes a CrashReport by encoding it to text with ReportJson.ENCODER and returning that
     * text as UTF-8 bytes.
     */
    @Override
    public Object apply(Object obj) {
        CrashReport report = (CrashReport) obj;
        return ReportJson.ENCODER.encode(report).getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public Key parseKey(Serialization serialization) throws GeneralSecurityException {
        ProtoKeySerialization keySerialization = (ProtoKeySerialization) serialization;
        if (!keySerialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesSivKey")) {
            ArgumentChecks.reject("Wrong type URL in call to AesSivParameters.parseParameters");
            return null;
        }
        try {
            AesSivKeyProto keyProto = AesSivKeyProto.parseFrom(keySerialization.value, ExtensionRegistryLite.getEmptyRegistry());
            if (keyProto.getVersion() != 0) {
                throw new GeneralSecurityException("Only version 0 keys are accepted");
            }
            ParametersBuilder parametersBuilder = AesSivParameters.builder();
            // The key size comes from the actual length of the stored key bytes: a 64-byte key
            // value gives keySizeBytes 64.
            parametersBuilder.setKeySizeBytes(keyProto.getKeyValue().size());
            parametersBuilder.variant = VariantConverter.toVariant(keySerialization.outputPrefixType);
            AesSivParameters sivParameters = parametersBuilder.build();
            // The builder is filled with the key bytes in first, idRequirement in second and the
            // parameters in third before build() produces the Key.
            Triple keyBuilder = new Triple(12);
            keyBuilder.first = null;
            keyBuilder.second = null;
            keyBuilder.third = sivParameters;
            // toByteArray gives a fresh array taken from the proto's ByteString, and that array is
            // handed to ImmutableBytes.copyFrom.
            ValueHolder keyBytes = new ValueHolder(13, ImmutableBytes.copyFrom(keyProto.getKeyValue().toByteArray()));
            keyBuilder.first = keyBytes;
            // The id requirement comes from the serialization envelope, not from the key proto.
            keyBuilder.second = keySerialization.idRequirement;
            return keyBuilder.build();
        } catch (InvalidProtocolBufferException unused) {
            Failures.fail("Parsing AesSivKey failed");
            return null;
        }
    }

    @Override
    public Parameters parseParameters(ProtoParametersSerialization serialization) throws GeneralSecurityException {
        KeyTemplate template = (KeyTemplate) serialization.keyTemplate;
        if (!template.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.AesSivKey")) {
            // A wrong URL throws IllegalArgumentException, with the received URL appended to the
            // message.
            rejectArgument(template.getTypeUrl(), "Wrong type URL in call to AesSivParameters.parseParameters: ");
            return null;
        }
        try {
            AesSivKeyFormat format = AesSivKeyFormat.parseFrom(template.getValue(), ExtensionRegistryLite.getEmptyRegistry());
            if (format.getVersion() != 0) {
                throw new GeneralSecurityException("Only version 0 keys are accepted");
            }
            ParametersBuilder parametersBuilder = AesSivParameters.builder();
            // A template carries no key bytes, so the size is read from the format's keySize
            // field. Only version 0 is accepted, the same rule parseKey applies.
            parametersBuilder.setKeySizeBytes(format.getKeySize());
            parametersBuilder.variant = VariantConverter.toVariant(template.getOutputPrefixType());
            return parametersBuilder.build();
        } catch (InvalidProtocolBufferException e) {
            // Malformed template bytes become a GeneralSecurityException that keeps the parse
            // error as its cause.
            throw new GeneralSecurityException("Parsing AesSivParameters failed: ", e);
        }
    }

    @Override
    public ProtoKeySerialization serializeKey(Key key) throws GeneralSecurityException {
        switch (this.kind) {
            case 3:
                AesSivKey sivKey = (AesSivKey) key;
                GeneratedMessageLite.Builder protoBuilder = AesSivKeyProto.newBuilder();
                // The key bytes are copied into a new array and then into a ByteString.
                byte[] keyBytes = ((ImmutableBytes) sivKey.keyBytes.value).toByteArray();
                ByteString keyValue = ByteString.copyFrom(keyBytes, 0, keyBytes.length);
                protoBuilder.copyOnWrite();
                AesSivKeyProto.setKeyValue((AesSivKeyProto) protoBuilder.instance, keyValue);
                // The key material is marked SYMMETRIC. The output prefix type is derived from the
                // variant, and idRequirement is passed through unchanged.
                return ProtoKeySerialization.create("type.googleapis.com/google.crypto.tink.AesSivKey", ((AesSivKeyProto) protoBuilder.build()).toByteString(), KeyMaterialType.SYMMETRIC, VariantConverter.toOutputPrefixType(sivKey.parameters.variant), sivKey.idRequirement);
            default:
                // For any kind other than 3, the key must be a LegacyProtoKey. Its stored
                // serialization is returned after checkSerialization instead of being rebuilt.
                LegacyProtoKey legacyKey = (LegacyProtoKey) key;
                ProtoKeySerialization serialization = legacyKey.serialization;
                LegacyProtoKey.checkSerialization(serialization);
                return serialization;
        }
    }

    @Override
    public Object constructPrimitive(Key key) throws GeneralSecurityException {
        switch (this.kind) {
            case 24:
                AesCmacKey cmacKey = (AesCmacKey) key;
                // Kind 24 accepts only 32-byte AES-CMAC keys, so a 16-byte key goes straight to
                // the size failure. A 32-byte key goes on to the FIPS compatibility check.
                if (cmacKey.parameters.keySizeBytes == 32) {
                    if (FipsSupport.isCompatible(1)) {
                        // When a provider is found, PrfMac.create is tried with it. If that throws
                        // GeneralSecurityException, the error is dropped and the constructor
                        // without a provider is used; the same constructor is used when no
                        // provider is found.
                        Provider provider = ProviderLookup.find();
                        if (provider != null) {
                            try {
                                return PrfMac.create(cmacKey, provider);
                            } catch (GeneralSecurityException unused) {
                            }
                        }
                        return new PrfMac(cmacKey);
                    }
                    Failures.fail("Cannot use AES-CMAC in FIPS-mode.");
                } else {
                    Failures.fail("AesCmacKey size wrong, must be 32 bytes");
                }
                // This line is reached only if Failures.fail returns instead of throwing.
                return null;
            case 25:
                AesCmacKey cmacKey2 = (AesCmacKey) key;
                ChunkedMac chunkedMac;
                // Kind 25 builds a ChunkedMac under the same 32-byte rule but performs no FIPS
                // check.
                if (cmacKey2.parameters.keySizeBytes != 32) {
                    Failures.fail("AesCmacKey size wrong, must be 32 bytes");
                    chunkedMac = null;
                    return chunkedMac;
                }
                chunkedMac = new ChunkedMac(cmacKey2);
                return chunkedMac;
            case 26:
                // Kind 26 builds the HMAC object first and then checks FIPS availability. If the
                // check fails, it returns null after Failures.fail.
                PrfMac hmac = new PrfMac((HmacKey) key);
                if (!FipsSupport.isAvailable(2)) {
                    Failures.fail("Can not use HMAC in FIPS-mode, as BoringCrypto module is not available.");
                    hmac = null;
                }
                return hmac;
            case 27:
                // Kind 27 wraps any HmacKey in a ChunkedMac without a size or FIPS check.
                return new ChunkedMac((HmacKey) key);
            default:
                LegacyProtoKey legacyKey = (LegacyProtoKey) key;
                ProtoKeySerialization serialization = legacyKey.serialization;
                LegacyProtoKey.checkSerialization(serialization);
                Integer idRequirement = serialization.idRequirement;
                // The inner MAC comes from the global registry's key manager for the
                // serialization's type URL, which is given the raw key value.
                MacPrimitive primitive = (MacPrimitive) KeyManagerRegistry.GLOBAL.getKeyManager(MacPrimitive.class, serialization.typeUrl).getPrimitive(serialization.value);
                // The output prefix is computed per prefix type and put before every tag.
                byte[] prefix;
                // Ordinal 1 uses tinkPrefix, ordinals 2 and 4 use legacyPrefix, ordinal 3 uses the
                // empty prefix, and any other ordinal fails. Both prefix builders take
                // idRequirement.
                int ordinal = serialization.outputPrefixType.ordinal();
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal == 3) {
                            prefix = OutputPrefixes.EMPTY.toByteArray();
                        } else {
                            if (ordinal != 4) {
                                Failures.fail("unknown output prefix type");
                                return null;
                            }
                            prefix = OutputPrefixes.legacyPrefix(idRequirement).toByteArray();
                        }
                    } else {
                        prefix = OutputPrefixes.legacyPrefix(idRequirement).toByteArray();
                    }
                } else {
                    prefix = OutputPrefixes.tinkPrefix(idRequirement).toByteArray();
                }
                // LEGACY (ordinal 2) also appends a zero byte to the data.
                return new LegacyMac(primitive, prefix, ordinal == 2);
        }
    }
}
