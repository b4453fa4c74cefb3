package migration

import android.content.SharedPreferences

/** Builds the new data from the old SharedPreferences file and the current data. */
fun interface PreferenceMigration {
    /**
     * Suspends. The result may be null, and so may currentData.
     */
    suspend fun migrate(sharedPreferences: SharedPreferences, currentData: Any?): Any?
}
