/*
 * Reports whether a named private SharedPreferences file holds any tracked key, but only after the
 * dataStore predicate on the current data passes; the file is opened lazily on the first check.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

import migration.PreferenceMigration

class PreferenceStore(context: Context, name: String, keys: Set<String>, val dataStore: suspend (Any?) -> Boolean, val migrations: PreferenceMigration) {

    val context: Context
    val name: String
    /**
     * Identity with KeySets.ALL yields null, meaning any stored key counts; any other set is
     * copied in iteration order, and an empty one makes hasStoredKeys return false.
     */
    val keys: Set<String>? = if (keys === KeySets.ALL) null else LinkedHashSet(keys)
    val prefs: Lazy<SharedPreferences> = lazy { context.getSharedPreferences(name, Context.MODE_PRIVATE) }

    suspend fun hasStoredKeys(currentData: Any?): Boolean {
        if (!dataStore(currentData)) {
            return false
        }
        val prefs = prefs.value
        if (keys == null) {
            return prefs.all.isNotEmpty()
        }
        if (keys.isNotEmpty()) {
            for (key in keys) {
                if (prefs.contains(key)) {
                    return true
                }
            }
            return false
        }
        return false
    }

    init {
        this.context = context
        this.name = name
    }
}
