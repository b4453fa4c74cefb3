package store

import datastore.MulticastFileObserver
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Coordinates every store on one file: a lock (a mutex in this process plus a file lock for
 * others), the version of the data last written or read, and change notifications.
 */
class FileCoordinator private constructor(@JvmField val file: File) {
    private val mutex = Mutex()

    @JvmField
    val version = AtomicInteger()

    /** One Unit at start, then one per change of the file (conflated). */
    val updateNotifications: Flow<Any?> = MulticastFileObserver.observe(file)

    /**
     * The mutex serialises coroutines of this process first. A JVM taking a second overlapping
     * FileLock on one file gets OverlappingFileLockException, so the file lock can only guard
     * against other processes.
     */
    suspend fun <T> lock(block: suspend () -> T): T = mutex.withLock {
        val lockFile = File(file.path + ".lock")
        lockFile.parentFile?.mkdirs()
        // Closing the file releases the lock, also when block throws.
        RandomAccessFile(lockFile, "rw").use { raf ->
            withContext(Dispatchers.IO) { raf.channel.lock() }
            block()
        }
    }

    companion object {
        /**
         * Entries are never removed: one coordinator per distinct file for the life of the
         * process.
         */
        private val coordinators = HashMap<String, FileCoordinator>()

        @JvmStatic
        fun forFile(file: File): FileCoordinator = synchronized(coordinators) {
            // The canonical path is the key, so different spellings of one file share a
            // coordinator.
            val path = file.canonicalFile.path
            coordinators.getOrPut(path) { FileCoordinator(File(path)) }
        }
    }
}
