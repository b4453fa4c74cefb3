package datastore

import android.os.FileObserver
import datastore.flow.BufferedFlow
import datastore.flow.SuspendTask
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.Flow

/**
 * One FileObserver per directory, shared by every listener on a file in it. CREATE is watched too:
 * some hosts report the rename of a new data file over the old one only as a create.
 */
@Suppress("DEPRECATION")
class MulticastFileObserver(val path: String) : FileObserver(path, MOVED_TO or CLOSE_WRITE or CREATE) {
    /**
     * Copy-on-write, so onEvent can iterate on the observer's thread while listeners are added or
     * removed.
     */
    @JvmField
    val listeners = CopyOnWriteArrayList<FileChangeObserver>()

    override fun onEvent(event: Int, name: String?) {
        // Every listener gets every event and filters by its own file name.
        for (listener in listeners) listener.invoke(name)
    }

    companion object {
        @JvmField
        val lock = Any()

        /**
         * Keyed by directory path; access it while holding lock.
         */
        @JvmField
        val observers = HashMap<String, MulticastFileObserver>()

        /** A Unit at once, then one for each change of the file (the newest kept when slow). */
        @JvmStatic
        fun observe(file: File): Flow<Any?> = BufferedFlow(SuspendTask(file, null, 8), capacity = -1)
    }
}
