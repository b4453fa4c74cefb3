package datastore

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.updateAndGet

/** The store's latest state; collectors of the data flow follow cachedValue. */
class InMemoryCache {
    /**
     * Starts as UnInitialized (version -1), which tryUpdate always replaces with the first state
     * offered.
     */
    @JvmField
    val cachedValue = MutableStateFlow<Any?>(UnInitialized.INSTANCE)

    /**
     * A non-State value in cachedValue makes this throw ClassCastException.
     */
    fun currentState(): State = cachedValue.value as State

    /**
     * A failed or missing read is always replaced; data only by a newer version; Final never.
     * Returns the state kept.
     */
    fun tryUpdate(newState: State): State = cachedValue.updateAndGet { cached ->
        when (cached) {
            is ReadException, is UnInitialized -> newState
            is DataState -> if (newState.version > cached.version) newState else cached
            else -> cached
        }
    } as State
}
