package datastore

import actors.MessageConsumer
import app.core.SharedHelper
import app.datastore.internal.TaskRunner
import completion.CompletionCallback
import coroutinecontext.ExecutionContext
import datastore.flow.SuspendTask
import flows.Flows
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import jobs.JobScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lambdas.SuspendLambda
import preferences.PreferencesKey
import prefs.PreferenceStore
import state.PreferenceMap
import store.FileCoordinator
import support.callBlock
import support.callCps

/**
 * A preferences DataStore on one file: reads go through the in-memory cache, updates through the
 * write actor, the file is written whole (temp file, then rename), changes made to the file by
 * other stores reload the cache, and init tasks (migrations) run once before the first read.
 */
class DataStoreImpl(@JvmField val file: File, initTasks: List<Any?>, @JvmField val scope: CoroutineScope) {
    @JvmField
    val inMemoryCache = InMemoryCache()

    /** The same cache, under the names the state readers use. */
    @JvmField
    val stateHolder = inMemoryCache

    @JvmField
    val cache = inMemoryCache

    private val coordinator = FileCoordinator.forFile(file)
    private val readAndInit = SharedHelper(this, initTasks)
    /**
     * Counts live data() collectors. The file watcher runs only while the count is above zero.
     */
    private val collectors = AtomicInteger()
    private var watcher: Job? = null

    /**
     * When the actor ends, the cache becomes Final with the scope's cause, or else a
     * CancellationException. After that, reads and updates fail instead of waiting.
     */
    @JvmField
    val writeActor = SharedHelper(
        object : JobScope, CoroutineScope by scope {
            override fun scopeContext() = ExecutionContext(coroutineContext)
        },
        CompletionCallback { cause ->
            inMemoryCache.tryUpdate(Final(cause ?: CancellationException("DataStore scope was cancelled before updateData could complete")))
        },
        MessageConsumer { handleUpdate(it as UpdateMessage) },
    )

    private val dataFlow = object : Flow<Any?> {
        override suspend fun collect(collector: FlowCollector<Any?>) {
            callCps { SuspendTask(this@DataStoreImpl, null, 6).invoke(Flows.of(collector), it) }
        }
    }

    /** The data: the current value first, then every later one. */
    fun data(): Flow<Any?> = dataFlow

    fun processCoordinator(): FileCoordinator = coordinator

    /** Applies transform (a suspend (data) -> newData) through the write actor. */
    suspend fun updateData(transform: SuspendLambda): Any? = coroutineScope {
        callCps { SuspendTask(this@DataStoreImpl, transform, null).invoke(this, it) }
    }

    /** A collector of the data arrived: the first one starts following changes of the file. */
    fun incrementCollector() = synchronized(collectors) {
        // Only the 0→1 step launches the watcher. The lock keeps launch and cancel from
        // interleaving.
        if (collectors.getAndIncrement() == 0) {
            watcher = scope.launch { coordinator.updateNotifications.collect(TaskRunner(2, this@DataStoreImpl)) }
        }
    }

    fun decrementCollector() = synchronized(collectors) {
        // The 1→0 step stops the watcher, and the next collector starts a new one.
        if (collectors.decrementAndGet() == 0) {
            watcher?.cancel()
            watcher = null
        }
    }

    /** The current state, after the run-once init; a failed init gives a ReadException. */
    suspend fun readState(requireLock: Boolean): State {
        val current = inMemoryCache.currentState()
        // Final is terminal: a closed store never reads the file again.
        if (current is Final) return current
        try {
            // An init failure is returned as a ReadException with version -1, not thrown.
            readAndInit.runIfNeeded()
        } catch (e: Throwable) {
            return ReadException(e, -1)
        }
        return reloadState(requireLock)
    }

    /**
     * Reads the file into the cache. Without requireLock a cache that matches the last known
     * version is kept; with it (a change notification) the file is always read, under the lock.
     */
    suspend fun reloadState(requireLock: Boolean): State {
        val cached = inMemoryCache.currentState()
        // Cached data is reused only while no write or reload has moved the shared version past
        // it.
        if (!requireLock && cached is DataState && cached.version == coordinator.version.get()) return cached
        // With requireLock, the read is serialized with writers that hold the coordinator lock.
        val fresh = if (requireLock) coordinator.lock { readStateOrRecover(true) } else readStateOrRecover(false)
        return inMemoryCache.tryUpdate(fresh)
    }

    /**
     * Reads the file. Unreadable (corrupt) content is replaced by empty preferences; an I/O
     * failure gives a ReadException. Data equal to the cached one keeps its version.
     */
    suspend fun readStateOrRecover(hasLock: Boolean): State {
        val data = try {
            // The blocking file read runs on Dispatchers.IO.
            withContext(Dispatchers.IO) { readFile() }
        } catch (corrupt: CorruptFileException) {
            val empty = PreferenceMap(LinkedHashMap(), true)
            // Corrupt content is overwritten with empty preferences. The lock is taken here only
            // when the caller does not already hold it.
            val version = if (hasLock) writeData(empty) else coordinator.lock { writeData(empty) }
            return DataState(empty, empty.hashCode(), version)
        } catch (e: IOException) {
            return ReadException(e, -1)
        }
        val cached = inMemoryCache.currentState()
        // Equal data keeps the cached version, so readers see no change. New data bumps the shared
        // version.
        val version = if (cached is DataState && cached.value == data) cached.version else coordinator.version.incrementAndGet()
        return DataState(data, data.hashCode(), version)
    }

    /** One init task: a SharedPreferences migration, or a suspend (data) -> newData. */
    suspend fun runInitTask(task: Any?, data: Any?): Any? {
        if (task !is PreferenceStore) return callBlock(task, data)
        // With nothing stored to migrate, the data and SharedPreferences stay untouched.
        if (!task.hasStoredKeys(data)) return data
        val sharedPreferences = task.prefs.value
        val migrated = task.migrations.migrate(sharedPreferences, data)
        // The migrated keys leave the old file
        val editor = sharedPreferences.edit()
        // A null keys list means everything was migrated. The old file is cleared now and deleted
        // below.
        if (task.keys == null) editor.clear() else task.keys.forEach { editor.remove(it) }
        // commit is synchronous, so a failed delete surfaces here and fails the init task.
        if (!editor.commit()) throw IOException("Unable to delete migrated keys from SharedPreferences.")
        if (task.keys == null) task.context.deleteSharedPreferences(task.name)
        return migrated
    }

    private suspend fun handleUpdate(message: UpdateMessage) {
        try {
            var state = inMemoryCache.currentState()
            // A closed store fails every update before any read.
            if (state is Final) throw state.finalException
            // Without data yet, or after a failed read, the file is read again under the lock
            // before transforming.
            if (state !is DataState) state = readState(true)
            if (state is ReadException) throw state.readException
            if (state is Final) throw state.finalException
            // Every path completes ack, with the new data or the failure, so the caller never
            // waits forever.
            message.ack.complete(transformAndWrite(message, state as DataState))
        } catch (e: Throwable) {
            message.ack.completeExceptionally(e)
        }
    }

    private suspend fun transformAndWrite(message: UpdateMessage, current: DataState): Any? {
        // The transform runs in the caller's context, not the actor's.
        val newData = withContext(message.callerContext) { callBlock(message.transform, current.value) }
        // Equal data skips the write and keeps the file, the version and the cache as they are.
        if (newData == current.value) return newData
        val version = coordinator.lock { writeData(newData) }
        // The cache changes only after the file is renamed into place.
        inMemoryCache.tryUpdate(DataState(newData, newData.hashCode(), version))
        return newData
    }

    /** Writes the whole file (temp file, then rename) and returns the new version. */
    fun writeData(data: Any?): Int {
        // Only a PreferenceMap is accepted. Anything else throws ClassCastException.
        val preferences = data as PreferenceMap
        file.parentFile?.mkdirs()
        // Writing to path.tmp and then renaming means a crash mid-write leaves the old file whole.
        val scratch = File(file.path + ".tmp")
        FileOutputStream(scratch).use { stream ->
            val out = DataOutputStream(stream)
            // Layout: an entry count, then per entry the key, a type tag 0–7 and the value. A
            // string is a 4-byte length plus UTF-8 bytes. {a=true} is 11 bytes: count 4, key
            // length 4, 'a' 1, tag 1, value 1.
            out.writeInt(preferences.values.size)
            for ((key, value) in preferences.values) {
                writeString(out, key.name)
                // Tags must match readFile's. Set elements must be Strings, and any other value
                // type throws.
                when (value) {
                    is Boolean -> { out.writeByte(0); out.writeBoolean(value) }
                    is Int -> { out.writeByte(1); out.writeInt(value) }
                    is Long -> { out.writeByte(2); out.writeLong(value) }
                    is Float -> { out.writeByte(3); out.writeFloat(value) }
                    is Double -> { out.writeByte(4); out.writeDouble(value) }
                    is String -> { out.writeByte(5); writeString(out, value) }
                    is Set<*> -> { out.writeByte(6); out.writeInt(value.size); value.forEach { writeString(out, it as String) } }
                    is ByteArray -> { out.writeByte(7); out.writeInt(value.size); out.write(value) }
                    else -> throw IllegalStateException("PreferencesSerializer does not support type: " + value?.javaClass?.name)
                }
            }
            out.flush()
            // Syncs to storage before the rename, so the renamed file already holds its contents.
            stream.fd.sync()
        }
        // A failed rename throws before the version is bumped, and the previous file stays.
        if (!scratch.renameTo(file)) throw IOException("Unable to rename $scratch to $file")
        // The version moves on after every successful write. Cache updates come later, from the
        // caller.
        return coordinator.version.incrementAndGet()
    }

    private fun readFile(): PreferenceMap {
        val values = LinkedHashMap<PreferencesKey, Any>()
        // A missing file reads as empty preferences, not as an error.
        if (file.exists()) {
            try {
                DataInputStream(BufferedInputStream(FileInputStream(file))).use { input ->
                    repeat(input.readInt()) {
                        val key = PreferencesKey(readString(input))
                        values[key] = when (input.readByte().toInt()) {
                            0 -> input.readBoolean()
                            1 -> input.readInt()
                            2 -> input.readLong()
                            3 -> input.readFloat()
                            4 -> input.readDouble()
                            5 -> readString(input)
                            6 -> LinkedHashSet<String>().apply { repeat(input.readInt()) { add(readString(input)) } }
                            7 -> ByteArray(input.readInt()).also { input.readFully(it) }
                            else -> throw CorruptFileException()
                        }
                    }
                }
            } catch (e: java.io.EOFException) {
                // Only truncation, a negative size or an unknown tag count as corruption. Other
                // IOExceptions become read failures.
                throw CorruptFileException()
            } catch (e: NegativeArraySizeException) {
                throw CorruptFileException()
            }
        }
        return PreferenceMap(values, true)
    }

    private fun writeString(out: DataOutputStream, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        out.writeInt(bytes.size)
        out.write(bytes)
    }

    private fun readString(input: DataInputStream): String {
        val bytes = ByteArray(input.readInt())
        input.readFully(bytes)
        return String(bytes, Charsets.UTF_8)
    }

    /**
     * A subclass of IOException, so readStateOrRecover catches it before the general IOException
     * clause.
     */
    private class CorruptFileException : IOException("Unable to parse preferences proto.")

    companion object {
        /** Reads the file again into the store's cache (a change notification). */
        @JvmStatic
        suspend fun reload(store: DataStoreImpl, requireLock: Boolean): State = store.reloadState(requireLock)
    }
}
