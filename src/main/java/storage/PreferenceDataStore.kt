package storage

import datastore.DataStoreImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow
import preferences.Preferences
import preferences.PreferencesUpdate

/** The preferences face of a store: its data as Preferences, and updates that freeze their result. */
class PreferenceDataStore(@JvmField val delegate: DataStoreImpl) {
    /**
     * Unchecked cast: nothing checks the elements, so a non-Preferences value from the delegate
     * fails only where a collector uses it as Preferences.
     */
    @Suppress("UNCHECKED_CAST")
    val data: Flow<Preferences>
        get() = delegate.data() as Flow<Preferences>

    /** updateData with an explicit continuation; transform returns (or edits) the new preferences. */
    @Suppress("UNCHECKED_CAST")
    fun updateData(transform: Any?, continuation: Continuation<Any?>): Any? =
        suspend { delegate.updateData(PreferencesUpdate(transform, null, 0)) }
            .startCoroutineUninterceptedOrReturn(continuation)
}
