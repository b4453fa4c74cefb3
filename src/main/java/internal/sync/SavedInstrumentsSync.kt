/*
 * Runs the background sync steps for saved instruments and analytics events, and forwards consent
 * and link-button callbacks to the merchant's provider on the main thread. syncSavedInstruments
 * gets a primer token, records a start event, fetches instruments, hands the parsed response to
 * PhonePeUserAccount, and records a result event carrying the status. checkEventLimit clears the
 * whole local event store once the number of stored events exceeds a configured limit. syncEvents
 * asks the batching strategy to upload a batch. Failures while recording events are caught, so
 * they do not stop the sync.
 */
package internal.sync

import api.ApiUtils
import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import common.SdkUtils
import app.events.EventBatchingStrategy
import app.events.PhonePeHelper
import app.storage.EventCacheStore as EventStorage
import com.valdano.intent.sdk.network.models.getInstruments.GetInstrumentsResponseNetwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.JsonModel
import model.SdkConfigStore as SdkConfig

internal object SavedInstrumentsSync {

    suspend fun checkEventLimit() {
        PhonePeHelper.syncConfig()
        try {
            val events = PhonePeHelper.requireSdkContext()[EventStorage::class.java].getPreferences()
                .getString("1bca992e", null)
            // A missing or blank store holds no events, so there is nothing to count or clear.
            if (events.isNullOrBlank()) return

            val objectFactory = PhonePeHelper.requireSdkContext()[EventBatchingStrategy::class.java].objectFactory
            // When no configured value is stored, the limit is 100 events.
            val limit = objectFactory[SdkConfig::class.java].storage.getPreferences()
                .getLong("event_local_event_size_limit", 100L)

            // Stored events are joined by the delimiter "@%#"
            var count = 0
            // The count is the number of delimiters plus one. For example, "a@%#b@%#c" finds two
            // delimiters and gives a count of 3. Each search resumes after the three-character
            // delimiter.
            var nextIndex = events.indexOf("@%#", 0)
            count++
            while (nextIndex != -1) {
                count++
                nextIndex = events.indexOf("@%#", nextIndex + 3)
            }

            // The check is strictly greater than. With a limit of 100, 101 events are cleared
            // while exactly 100 are kept.
            if (count > limit) {
                SdkUtils.log("PpeInternal", "flushing all events", null)
                val preferences = PhonePeHelper.requireSdkContext()[EventStorage::class.java].getPreferences()
                // commit writes synchronously, so the store is already empty before the flush
                // event below is saved.
                preferences.edit().clear().commit()
                
                try {
                    val batchingStrategy = PhonePeHelper.requireSdkContext()[EventBatchingStrategy::class.java]
                    batchingStrategy.saveEvent(batchingStrategy.createEvent("SDK_EVENTS_FLUSHED"))
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
            // Any failure while reading preferences or config is logged here instead of being
            // thrown to the caller.
            SdkUtils.log("PpeInternal", "failure while checking local event size limit", e)
        }
    }

    suspend fun syncEvents() {
        try {
            SdkUtils.log("PpeInternal", "syncing events", null)
            val batchingStrategy = PhonePeHelper.requireSdkContext()[EventBatchingStrategy::class.java]
            batchingStrategy.syncEventBatch()
        } catch (e: Exception) {
            // An upload failure is only logged, and the events stay with the batching strategy.
            SdkUtils.log("PpeInternal", "failure in event api", e)
        }
    }

    suspend fun syncSavedInstruments() {
        val token = ApiUtils.getPrimerToken(PhonePeUserAccount.objectFactory)
        // Without a token the provider gets APP_COMM_FAILED at once, and neither a request nor any
        // sync event is made.
        if (token.isNullOrBlank()) {
            PhonePeUserAccount.sendInstrumentsReadyCallback(InstrumentsResultCode.APP_COMM_FAILED)
            return
        }

        try {
            val batchingStrategy = PhonePeHelper.requireSdkContext()[EventBatchingStrategy::class.java]
            batchingStrategy.saveEvent(batchingStrategy.createEvent("SAVED_INSTRUMENTS_API_CALL_STARTED"))
        } catch (e: Exception) {
        }

        // A null response is reported to the provider as API_TIME_OUT and recorded with the status
        // "FAILED".
        val response = PhonePeUserAccount.fetchInstruments(token)
        val status = if (response == null) {
            SdkUtils.log("PhonePeUserAccount", "api timeout", null)
            PhonePeUserAccount.sendInstrumentsReadyCallback(InstrumentsResultCode.API_TIME_OUT)
            "FAILED"
        } else {
            // Parse and notify instruments
            SdkUtils.log("PhonePeUserAccount", "reading response", null)
            val apiResponse = JsonModel.fromJson(
                response.body,
                PhonePeUserAccount.objectFactory,
                GetInstrumentsResponseNetwork::class.java
            )
            // A body that is not a JSON object reads as an empty response, so its type is UNKNOWN
            // and the provider gets INVALID_API_RESPONSE.
            PhonePeUserAccount.handleApiResponse(apiResponse ?: GetInstrumentsResponseNetwork(), response)
        }
        // A null status from handleApiResponse is stored as an empty string, so the metadata value
        // is never null.
        val logData = mapOf("status" to (status ?: ""))

        try {
            val batchingStrategy = PhonePeHelper.requireSdkContext()[EventBatchingStrategy::class.java]
            batchingStrategy.saveEvent(batchingStrategy.createEvent("SAVED_INSTRUMENTS_API_CALL_RESULT").apply {
                // addSessionMetadata takes the value first and the key second.
                logData.forEach { (k, v) -> addSessionMetadata(v, k) }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * Moves the whole sync, including the network call, onto the IO dispatcher.
     */
    suspend fun syncSavedInstrumentsInBackground() {
        withContext(Dispatchers.IO) {
            syncSavedInstruments()
        }
    }

    /**
     * The consent and link-button notifiers below switch to the main thread for the merchant
     * callback. They do nothing when no provider is set.
     */
    suspend fun notifyConsentGiven() {
        withContext(Dispatchers.Main) {
            PhonePeUserAccount.userAccountProvider?.onConsentGiven()
        }
    }

    suspend fun notifyConsentNotGiven() {
        withContext(Dispatchers.Main) {
            PhonePeUserAccount.userAccountProvider?.onConsentNotGiven()
        }
    }

    suspend fun notifyShowLinkButton() {
        withContext(Dispatchers.Main) {
            PhonePeUserAccount.userAccountProvider?.showLinkButton()
        }
    }
}
