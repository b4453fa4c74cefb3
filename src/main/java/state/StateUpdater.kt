/*
 * Runs a suspend delegate over a PreferenceMap in one of two modes chosen by kind: kind 0 returns
 * the map the delegate produces, and any other kind lets the delegate edit a fresh copy.
 */
package state

import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

class StateUpdater
    (val kind: Int, val delegate: suspend (PreferenceMap) -> Any?) {

    suspend fun update(prefs: PreferenceMap): PreferenceMap {
        return when (kind) {

            0 -> {
                val updatedState = delegate.invoke(prefs) as PreferenceMap
                // Sets the returned map's frozen flag before handing it back.
                val flag = updatedState.frozen.value as AtomicBoolean
                flag.set(true)
                updatedState
            }

            else -> {
                // The delegate edits a mutable copy; the copy is returned, not the delegate's result.
                val current = prefs.asMap()
                val next = PreferenceMap(LinkedHashMap(current), false)
                delegate.invoke(next)
                next
            }

        }

    }

}
