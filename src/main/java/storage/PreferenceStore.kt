package storage

import android.content.Context
import datastore.DataStoreImpl
import datastore.flow.SuspendTask
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import preferences.PreferencesKey
import support.callCps

/**
 * A preferences DataStore on a file, with init tasks (migrations, run once before the first
 * read) and the scope its writes run in.
 */
class PreferenceStore(file: File, initTasks: List<Any?>, scope: CoroutineScope) {
    /**
     * Each instance builds its own DataStoreImpl. For example, name "prefs" gives
     * files/datastore/prefs.preferences_pb under the application context's files directory.
     */
    @JvmField
    val dataStore = PreferenceDataStore(DataStoreImpl(file, initTasks, scope))

    /** The store named name under the app's files/datastore directory. */
    constructor(context: Context, name: String, initTasks: List<Any?>, scope: CoroutineScope) :
        this(File(context.applicationContext.filesDir, "datastore/$name.preferences_pb"), initTasks, scope)

    /** The stored value of key, or defaultValue. */
    suspend fun read(key: PreferencesKey, defaultValue: Any?): Any? = coroutineScope {
        // coroutineScope waits for any child the task starts; callCps resumes it through the
        // dispatcher.
        callCps { SuspendTask(this@PreferenceStore, key, defaultValue, null).invoke(this, it) }
    }

    /** Stores value under key; gives the new preferences. */
    suspend fun write(key: PreferencesKey, value: Long?): Any? = coroutineScope {
        // value is Long?, so only long preferences can be written through here.
        callCps { SuspendTask(this@PreferenceStore, key, value, null, 4).invoke(this, it) }
    }
}
