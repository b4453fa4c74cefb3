/*
 * Checks that a tile request runs over the engine's Flutter message channel: DispatchRunnable
 * sends the overlay id, tile point and 7L, and with no Dart side answering, the awaited result
 * holds a channel error.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.engine.EngineCache;
import app.engine.EngineConfig;
import app.engine.EngineInstance;
import common.Triple;
import embedding.BaseHostActivity;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;
import maps.MapsCallbacks;
import maps.TilePoint;
import model.CodecFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import results.ResultValue;
import tiles.TileRequest;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {

    @Test
    public void tileRequestGoesOverThePigeonChannelOfTheEngine() throws Exception {
        // Drops any engine cached by an earlier test so this one starts from a new engine.
        EngineCache.cachedInstance = null;
        EngineInstance engine = BaseHostActivity.engineGroup(RuntimeEnvironment.getApplication())
                .createEngine(new EngineConfig(RuntimeEnvironment.getApplication()));
        Triple payload = new Triple(0);
        // The "2" ends up as the suffix of the channel name.
        payload.first = new MapsCallbacks(engine.dartExecutor, "2");
        payload.third = "overlay-1";
        TileRequest request = new TileRequest(payload, 7L);
        new DispatchRunnable(request, 24, new TilePoint(3, 4)).run();

        // Each recorded message holds the channel name at index 0 and the encoded buffer at index
        // 2.
        Object[] sent = engine.flutterJni.sentMessages.get(0);
        assertEquals("dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile.2", sent[0]);
        assertEquals(List.of("overlay-1", new TilePoint(3, 4), 7L), CodecFactory.create().decodeMessage((ByteBuffer) sent[2]));
        ResultValue result = request.await(1, TimeUnit.SECONDS);
        // Nothing answers, so within 1 s the result holds a channel-error exception.
        assertTrue(result.exceptionOrNull().getMessage().startsWith("channel-error"));
    }
}
