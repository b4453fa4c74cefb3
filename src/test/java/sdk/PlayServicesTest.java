/*
 * Exercises Play-services style helpers under Robolectric, several of them against a
 * PlayServicesBinder double that holds a preset location and status and exposes the codes and
 * settings it was sent. The cases cover messaging messages round-tripped through Bundles, task
 * continuations mapped to notification data or errors, permission checks, intent dispatch, the
 * last-location call chosen by API features, a remote call carrying config, and SdkService's
 * module selection, signatures, serial executor and clock.
 */
package sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.*;
import android.content.pm.*;
import android.location.Location;
import android.net.Uri;
import android.os.*;
import app.core.SharedHelper;
import app.events.PluginHandler;
import app.tasks.DispatchRunnable;
import common.VersionChecker;
import config.ServiceConfig;
import feature.ApiFeature;
import java.io.IOException;
import java.util.*;
import java.util.concurrent.*;
import location.*;
import messaging.IntentHandler;
import notification.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import service.ServiceClient;
import standin.PlayServicesBinder;
import tasks.*;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {
    private static final String DESCRIPTOR = "ILocationService";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlayServicesBinder binder = new PlayServicesBinder(DESCRIPTOR);
    /**
     * Output recorded in call order by the intent-dispatch and executor tests.
     */
    private final List<String> seen = new ArrayList<>();

    @Test
    public void messagesRoundTripThroughBundlesAndConvert() {
        MessagingPerson ann = new MessagingPerson();
        ann.name = "Ann";
        MessagingMessage sent = new MessagingMessage("hi", 5L, ann);
        sent.type = "image/png";
        sent.uri = Uri.parse("content://x/1");
        Bundle nameOnly = new Bundle();
        nameOnly.putCharSequence("text", "hey");
        nameOnly.putLong("time", 7L);
        nameOnly.putCharSequence("sender", "Bob");
        Bundle[] bundles = MessagingMessage.toBundleArray(new ArrayList<>(Arrays.asList(sent)));
        // The input mixes a full message Bundle, one with only a sender name, an empty Bundle and
        // a Uri; the expected size of 2 means the last two are skipped and the rest keep their
        // order.
        List<MessagingMessage> back = MessagingMessage.getMessagesFromBundleArray(new Parcelable[] {bundles[0], nameOnly, new Bundle(), Uri.EMPTY});
        assertEquals(2, back.size());
        assertEquals("Bob", back.get(1).sender.name.toString());
        Notification.MessagingStyle.Message message = back.get(0).toNotificationMessage();
        assertEquals(Arrays.asList("hi", 5L, "Ann", "image/png", sent.uri), Arrays.asList(message.getText().toString(),
                message.getTimestamp(), message.getSenderPerson().getName().toString(), message.getDataMimeType(), message.getDataUri()));
    }

    @Test
    public void continuationsPermissionsAndIntents() throws Exception {
        Intent intent = new Intent("msg");
        Bundle carrying = new Bundle();
        carrying.putParcelable("notification_data", intent);
        // The Intent under notification_data is expected back as the same object; the next line
        // expects null when that key is absent.
        assertSame(intent, ((NotificationData) SdkService.notificationAdapter.parseNotificationResult(TaskUtil.forResult(carrying))).intent);
        assertNull(SdkService.notificationAdapter.parseNotificationResult(TaskUtil.forResult(new Bundle())));
        assertSame(carrying, TaskUtil.await(TaskUtil.forResult(carrying).continueWith(Runnable::run, SdkService.rpcAdapter)));
        TaskCompletion failed = new TaskCompletion();
        // Runnable::run runs the continuation on the thread that completes the source, so
        // setException on the next line finishes reply before it is checked.
        PendingTask reply = failed.task.continueWith(Runnable::run, SdkService.rpcAdapter);
        failed.setException(new IllegalStateException());
        // A failure of the source, here an IllegalStateException, is expected to come out as an
        // IOException with message SERVICE_NOT_AVAILABLE.
        assertTrue(reply.exception() instanceof IOException && "SERVICE_NOT_AVAILABLE".equals(reply.exception().getMessage()));

        // Clearing the static instance makes getInstance build a fresh one, so no cached state
        // from another test carries in.
        SharedHelper.instance = null;
        SharedHelper starter = SharedHelper.getInstance();
        shadowOf(app).grantPermissions("android.permission.WAKE_LOCK");
        assertTrue(starter.hasWakeLockPermission(app));
        assertFalse(starter.hasNetworkStatePermission(app));
        shadowOf(app).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
        // Still false after ACCESS_NETWORK_STATE is granted, so the test expects this check to
        // depend on more than that grant.
        assertFalse(starter.hasNetworkStatePermission(app));

        IntentHandler handler = new IntentHandler() {
            @Override protected void onMessageReceived(Bundle message) { seen.add(message.getString("m")); }
            @Override protected void onNewToken(String token) { seen.add(token); }
        };
        // Both runs happen directly on this thread: a receive intent reaches onMessageReceived and
        // a new-token intent reaches onNewToken, giving x then t.
        new DispatchRunnable(handler, 13, new Intent(IntentHandler.ACTION_RECEIVE).putExtra("m", "x")).run();
        new DispatchRunnable(handler, 13, new Intent(IntentHandler.ACTION_NEW_TOKEN).putExtra("token", "t")).run();
        assertEquals(Arrays.asList("x", "t"), seen);
    }

    /**
     * The latitude is read straight after accept, so this relies on the adapter completing the
     * task within that call.
     */
    private Object lastLocation(ApiFeature... features) throws Exception {
        TaskCompletion completion = new TaskCompletion();
        SdkService.locationAdapter.accept(new LocationClient(features, new LocationServiceProxy(binder, DESCRIPTOR)), completion);
        return ((Location) completion.task.result()).getLatitude();
    }

    @Test
    public void lastLocationTakesEachFeaturePath() throws Exception {
        binder.location = new Location("fused");
        binder.location.setLatitude(12.5);
        ApiFeature callback = new ApiFeature("location_updates_with_callback", 1), request = new ApiFeature("get_last_location_with_request", 1);
        // The four calls are: both features at version 1 with an unrelated one ahead, only the
        // request feature, that feature at version 0, and no features. The codes 90, 82, 7, 7
        // checked below give one path each to the first two calls, while version 0 and null share
        // a fallback.
        assertEquals(12.5, lastLocation(new ApiFeature("other", 3), callback, request));
        assertEquals(12.5, lastLocation(new ApiFeature("location_updates_with_callback", 0), request));
        assertEquals(12.5, lastLocation(new ApiFeature("get_last_location_with_request", 0)));
        assertEquals(12.5, lastLocation((ApiFeature[]) null));
        assertEquals(Arrays.asList(90, 82, 7, 7), binder.codes);
    }

    @Test
    public void remoteCallCarriesConfigAndStatus() {
        Bundle settings = new Bundle();
        settings.putInt("priority", 100);
        PluginHandler call = new PluginHandler(0, new ServiceConfig(settings));
        TaskCompletion ok = new TaskCompletion(), failed = new TaskCompletion();
        call.accept(new ServiceClient(binder, DESCRIPTOR), ok);
        // A nonzero status is expected to fail the next call with a message starting with that
        // status, 8 here.
        binder.status = 8;
        call.accept(new ServiceClient(binder, DESCRIPTOR), failed);
        assertTrue(ok.task.isSuccessful() && failed.task.exception().getMessage().startsWith("8"));
        assertEquals(100, binder.settings.get(0).getInt("priority"));
    }

    @Test
    public void moduleSelectionSignaturesExecutorAndClock() throws Exception {
        SdkService service = new SdkService(20);
        // Each row is remote version, local version, expected selection: 5 over 3 gives 1, 0 with
        // 3 gives -1, and 0 with 0 gives 0.
        for (int[] c : new int[][] {{5, 3, 1}, {0, 3, -1}, {0, 0, 0}}) {
            assertEquals(c[2], service.verifyPackage(app, "module", new VersionChecker() {
                @Override public int getRemoteVersion(Context context, String moduleId, boolean forceStaging) { return c[0]; }
                @Override public int getLocalVersion(Context context, String moduleId) { return c[1]; }
            }).selection);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.signed";
        info.signatures = new Signature[] {new Signature("0a0b")};
        shadowOf(app.getPackageManager()).installPackage(info);
        assertArrayEquals(info.signatures, service.getPackageSignatures(app.getPackageManager(), info.packageName));

        // Each step is followed by a throwing task; seeing a, b, c in order shows that tasks run
        // in submission order and that a throwing task does not stop the next.
        Executor serial = (Executor) service.get();
        CountDownLatch done = new CountDownLatch(3);
        for (String step : new String[] {"a", "b", "c"}) {
            serial.execute(() -> { seen.add(step); done.countDown(); });
            serial.execute(() -> { throw new IllegalStateException("does not stop the next task"); });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("a", "b", "c"), seen);
        // now() must fall between two wall-clock readings, so it reports System.currentTimeMillis
        // time.
        long before = System.currentTimeMillis(), now = service.now();
        assertTrue(now >= before && now <= System.currentTimeMillis());
    }
}
