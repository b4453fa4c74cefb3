/*
 * Builds and posts the saved-instruments request, and passes link-button hiding on to the
 * merchant's provider. fetch fills a request object from PhonePeUserAccount's shared object
 * factory with the mapping id, the cached flow id and the SDK context payload. It then picks the
 * path prefix by environment and sets the authorization header from the stored auth token.
 * hideLinkButton and readPreferences stand apart from fetch: one switches to the main thread for
 * the callback, and the other reads a single DataStore snapshot.
 */
package internal.sync

import network.Endpoints as ApiUtils
import factory.ClientFactory
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason
import common.SdkUtils
import app.events.PhonePeHelper
import datastore.PreferencesRepository
import instruments.SavedInstrumentsRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext
import model.SdkContextInfo
import network.NetworkResponse

internal object InstrumentsApiCall {

    /**
     * Runs the merchant callback on the main thread. If no provider is registered, the safe call
     * makes this do nothing.
     */
    suspend fun hideLinkButton(reason: LinkButtonHideReason) {
        withContext(Dispatchers.Main) {
            PhonePeUserAccount.userAccountProvider?.hideLinkButton(reason)
        }
    }

    /**
     * Returns whatever SdkUtils.post yields, so callers must handle a null response.
     */
    suspend fun fetch(mappingId: String): NetworkResponse? {
        val objectFactory = PhonePeUserAccount.objectFactory
        val token = PhonePeUserAccount.authToken
        val request = PhonePeUserAccount.objectFactory[SavedInstrumentsRequest::class.java]
        // put takes the value first and the key second, so "mappingId" here is the JSON key.
        request.put(mappingId, "mappingId")
        // If no flow id is cached, an empty string is sent rather than leaving the key out.
        val flowId = PhonePeUserAccount.objectFactory.getFromCache("flowId") as String?
        request.put(flowId ?: "", "flowId")
        request.put(PhonePeUserAccount.objectFactory[SdkContextInfo::class.java].payload, "sdkContext")

        SdkUtils.log("APIHelperV2", "starting get instruments api call", null)
        // Test environments are served under a different path prefix
        val prefix = when (PhonePeHelper.getEnvironment(objectFactory)) {
            PhonePeEnvironment.SANDBOX,
            PhonePeEnvironment.STAGE,
            PhonePeEnvironment.STAGE_SIMULATOR -> "/apis/b2b-pg"
            else -> "/apis/pg"
        }
        val url = ApiUtils.buildUrl(objectFactory, prefix, "/payments/v2/sdk/saved-instruments")
        val headers = LinkedHashMap<String, String>()
        // The scheme word depends on the configured auth mode, for example "O-Bearer abc" versus
        // "Bearer abc" for token abc.
        headers["Authorization"] = (if (PhonePeHelper.isOBearerAuth(objectFactory)) "O-Bearer " else "Bearer ") + token
        val client = ClientFactory.create(objectFactory)
        return SdkUtils.post(client, url, request.toJsonString(), headers)
    }

    /**
     * Takes only the first emission of the DataStore flow. A flow that completes without emitting
     * yields an empty map.
     */
    suspend fun readPreferences(repository: PreferencesRepository) =
        repository.store.dataStore.data.firstOrNull()?.asMap() ?: emptyMap()
}
