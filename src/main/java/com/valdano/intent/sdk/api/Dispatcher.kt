package com.valdano.intent.sdk.api

import internal.sync.SavedInstrumentsSync

/** The background syncs the merchant API starts. */
internal object Dispatcher {
    /**
     * This returns the Syncs object itself; nothing runs until one of its functions is called.
     */
    fun sync() = Syncs

    object Syncs {
        /** Config (payment options included) first, then the local event store kept in its limit. */
        suspend fun syncPaymentMethods() = SavedInstrumentsSync.checkEventLimit()

        suspend fun syncEvents() = SavedInstrumentsSync.syncEvents()
    }
}
