/*
 * Drives PreferenceStore over real DataStore files in Robolectric's files directory. It covers
 * reads with a default, writes, a second store on the same file following outside changes through
 * its file watch, updates through the actor including a failing and a replacing transform, and a
 * one-time migration out of SharedPreferences. Every suspend call is driven to its end with
 * runBlocking, so each result is checked in order.
 */
package storage;

import static org.junit.Assert.*;
import android.content.Context;
import android.content.SharedPreferences;
import androidx.lifecycle.SuspendBody;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.*;
import preferences.PreferencesKey;
import preferences.PreferencesUpdate;
import state.PreferenceMap;

/** A preferences DataStore on a real file, used through PreferenceStore as the program does. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    static final PreferencesKey COUNT = new PreferencesKey("count");
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each store gets its own IO scope under a fresh Job; initTasks are handed to the store, and
     * only the migration test passes one.
     */
    PreferenceStore store(String name, List<Object> initTasks) {
        return new PreferenceStore(context, name, initTasks, CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(JobKt.Job(null))));
    }

    /**
     * Blocks this thread until the suspend body returns, then hands back its result.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object run(Function2 body) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, body);
    }

    @Test
    public void readWriteAndReloadFromTheFile() throws Exception {
        PreferenceStore first = store("settings", Collections.emptyList());
        // Before any write: the default
        assertEquals(7L, run((s, c) -> first.read(COUNT, 7L, (Continuation) c)));
        run((s, c) -> first.write(COUNT, 5L, (Continuation) c));
        assertEquals(5L, run((s, c) -> first.read(COUNT, 0L, (Continuation) c)));
        // DataStore keeps a store named settings at this path under the files directory.
        File file = new File(context.getFilesDir(), "datastore/settings.preferences_pb");
        assertTrue(file.isFile());

        // A second store on the same file follows its changes while its data is collected. The
        // file holds 7 behind its back, so its watcher's first (immediate) reload shows as 7.
        run((s, c) -> first.write(COUNT, 7L, (Continuation) c));
        // A snapshot of the file holding 7, written back later without going through either store.
        byte[] seven = Files.readAllBytes(file.toPath());
        run((s, c) -> first.write(COUNT, 5L, (Continuation) c));
        PreferenceStore second = store("settings", Collections.emptyList());
        // This read loads 5 into the second store before its file is swapped underneath it.
        assertEquals(5L, run((s, c) -> second.read(COUNT, 0L, (Continuation) c)));
        Files.write(file.toPath(), seven);
        List<Object> seen = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch firstReload = new CountDownLatch(1), changed = new CountDownLatch(1);
        // Collected from GlobalScope on the IO dispatcher so the flow runs beside the blocking
        // writes; it keeps running until it is cancelled at the end.
        Job collecting = BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (s, c) -> second.dataStore.getData().collect((value, k) -> {
                    Object count = ((PreferenceMap) value).get(COUNT);
                    seen.add(count);
                    if (Long.valueOf(7L).equals(count)) firstReload.countDown();
                    if (Long.valueOf(9L).equals(count)) changed.countDown();
                    return Unit.INSTANCE;
                }, c));
        // Seeing 7 first shows the watcher has started, so the write of 9 after it cannot be
        // missed.
        assertTrue("no first reload: " + seen, firstReload.await(10, TimeUnit.SECONDS));
        // Only the file watch can bring the next write to the second store.
        run((s, c) -> first.write(COUNT, 9L, (Continuation) c));
        assertTrue("no reload after the file changed: " + seen, changed.await(10, TimeUnit.SECONDS));
        collecting.cancel(null);
    }

    @Test
    public void updatesThroughTheActor() throws Exception {
        PreferenceStore store = store("updates", Collections.emptyList());
        // An edit (SuspendBody kind 1 inside the edit transform)
        SuspendBody edit = new SuspendBody((kotlin.jvm.functions.Function1<Object, Object>) map -> {
            ((PreferenceMap) map).set(COUNT, 3L);
            return Unit.INSTANCE;
        }, null, 1);
        // The edit goes to the delegate as a PreferencesUpdate rather than through updateData;
        // reading 3 afterwards shows it was applied.
        run((s, c) -> store.dataStore.delegate.updateData(new PreferencesUpdate(edit, null, 1), (Continuation) c));
        assertEquals(3L, run((s, c) -> store.read(COUNT, 0L, (Continuation) c)));

        // A transform that throws: the caller gets the failure, the data stays.
        try {
            run((s, c) -> store.dataStore.updateData((Function2) (data, k) -> {
                throw new IllegalStateException("boom");
            }, (Continuation) c));
            fail("no failure");
        } catch (IllegalStateException expected) {
            assertEquals("boom", expected.getMessage());
        }
        // A transform returning new preferences: they are stored frozen.
        Object written = run((s, c) -> store.dataStore.updateData((Function2) (data, k) -> new PreferenceMap(Collections.singletonMap(COUNT, 4L), false), (Continuation) c));
        assertTrue(((PreferenceMap) written).frozen.getValue().get());
        assertEquals(4L, run((s, c) -> store.read(COUNT, 0L, (Continuation) c)));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sharedPreferencesMigrationRunsOnce() throws Exception {
        SharedPreferences legacy = context.getSharedPreferences("legacy", Context.MODE_PRIVATE);
        // commit writes at once, so the legacy file holds both keys before the store opens.
        legacy.edit().putLong("count", 11L).putString("other", "x").commit();
        Set<String> keys = Collections.singleton("count");
        AtomicInteger migrations = new AtomicInteger();
        // Copies the current data into an unfrozen map and adds count from the legacy prefs; the
        // counter records each run.
        migration.PreferenceMigration move = (prefs, data, c) -> {
            migrations.incrementAndGet();
            PreferenceMap next = new PreferenceMap(new LinkedHashMap<>(((PreferenceMap) data).asMap()), false);
            next.set(COUNT, prefs.getLong("count", 0L));
            return next;
        };
        // Only count is moved from the legacy file; SuspendBody kind 6 over the same keys is
        // passed as the migration's check, the same check tested at the end.
        prefs.PreferenceStore task = new prefs.PreferenceStore(context, "legacy", keys, (Function2) new SuspendBody(keys, null, 6), move);
        PreferenceStore store = store("migrated", Collections.singletonList(task));
        assertEquals(11L, run((s, c) -> store.read(COUNT, 0L, (Continuation) c)));
        assertEquals(11L, run((s, c) -> store.read(COUNT, 0L, (Continuation) c)));
        // Two reads but one migration: once the migration has run, it does not run again.
        assertEquals(1, migrations.get());
        // Only the migrated key is removed from the legacy file.
        assertFalse(legacy.contains("count"));
        assertTrue(legacy.contains("other"));
        // The migration check: nothing requested is missing, but the marker set means all keys.
        PreferenceMap has = new PreferenceMap(Collections.singletonMap(COUNT, 1L), true);
        assertEquals(false, run((s, c) -> new SuspendBody(keys, null, 6).invoke(has, c)));
        assertEquals(true, run((s, c) -> new SuspendBody(prefs.KeySets.ALL, null, 6).invoke(has, c)));
    }
}
