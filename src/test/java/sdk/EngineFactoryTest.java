/*
 * Checks that SdkService, built with a kind number, returns the matching JCA engine for each
 * algorithm name, both with no provider and with the provider the first engine reported. It also
 * checks that an unknown Mac name raises NoSuchAlgorithmException and that
 * PluginHandler.resolveKey hands back a Mac for HmacSHA256.
 */
package sdk;

import static org.junit.Assert.*;

import app.events.PluginHandler;
import java.security.*;
import javax.crypto.Mac;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineFactoryTest {
    @Test
    public void enginesByKindWithAndWithoutProviderAndResolveKey() throws Exception {
        Object[][] engines = {{12, "AES/GCM/NoPadding", javax.crypto.Cipher.class}, {13, "RSA", KeyFactory.class},
                {14, "HmacSHA256", Mac.class}, {0, "SHA256withRSA", Signature.class}};
        for (Object[] e : engines) {
            SdkService factory = new SdkService((Integer) e[0]);
            Object engine = factory.getAlgorithmInstance((String) e[1], null);
            assertTrue(((Class<?>) e[2]).isInstance(engine));
            // getProvider is looked up by reflection because Cipher, KeyFactory, Mac and Signature
            // share no common type that declares it.
            Provider provider = (Provider) engine.getClass().getMethod("getProvider").invoke(engine);
            Object named = factory.getAlgorithmInstance((String) e[1], provider);
            assertSame(provider, named.getClass().getMethod("getProvider").invoke(named));
        }
        assertThrows(NoSuchAlgorithmException.class, () -> new SdkService(14).getAlgorithmInstance("NoSuchMac", null));
        assertEquals("HmacSHA256", ((Mac) new PluginHandler(0, new SdkService(14)).resolveKey("HmacSHA256")).getAlgorithm());
    }
}
