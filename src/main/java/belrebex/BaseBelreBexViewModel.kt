/*
 * Holds the screen state of a PG payment and turns the pay API answer into a single PgEvent.
 * startPaymentFlow either replays a saved response or launches the pay call; the body then goes to
 * processApiResponse and a failure status goes to postNetworkError. processApiResponse parses the
 * body and chooses UpiCollect, OpenIntent, Redirect or RawResponse. Both result paths set
 * resultData and clear loadingData through LiveData.value, so they must run on the main thread.
 * Event logging through EventBatchingStrategy is best effort, and any exception from it is caught
 * so the flow goes on.
 */
package belrebex

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.events.EventBatchingStrategy
import app.events.PhonePeHelper
import app.events.SdkContext
import app.result.FailureResult

import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import model.JsonModel
import model.SdkContextInfo

import network.NetworkResponse

import payload.PgPayResponse

import pgrequest.BelreBexV2RequestInternal

import state.OpenIntent
import state.PgError
import state.PgEvent
import state.RawResponse
import state.Redirect
import state.UpiCollect

import logging.SdkLogger.log as logDebug

/**
 * Both payment methods cast this to BelreBexPaymentViewModel, so any other subclass fails with
 * ClassCastException when the flow starts.
 */
internal abstract class BaseBelreBexViewModel(
    @JvmField val context: SdkContext,
    bundle: Bundle?,
) :
    ViewModel() {

    /**
     * Set once per processed response or network error.
     */
    @JvmField val resultData = MutableLiveData<PgEvent>()
    /**
     * Starts false. startPaymentFlow sets it to the caller's initial state, and both result paths
     * set it back to false.
     */
    val loadingData = MutableLiveData(false)
    /**
     * Holds the last raw pay answer. Passing a non-blank value back into startPaymentFlow replays
     * it without a new API call.
     */
    var response: String? = null
    // Failed in-screen card checks; posted, as the check runs off the main thread.
    val validationState = MutableLiveData<FailureResult>()
    /**
     * Used as the target app of OpenIntent, and as an empty string when the bundle lacks it.
     */
    val openIntentApp: String? = bundle?.getString("openIntentWithApp")

    init {
        // The SDK context is read from the bundle but not kept.
        bundle?.getParcelable<SdkContextInfo>("sdk_context")
    }

    fun startPaymentFlow(
        existingSavedRequest: String?,
        loadingInitialState: Boolean,
    ) {
        loadingData.value = loadingInitialState
        response = existingSavedRequest
        // A null or blank saved answer counts as no answer yet, so "  " takes the network branch.
        if (existingSavedRequest != null && !existingSavedRequest.isBlank()) {
            logDebug("PgBaseVm", "PAY API response detected, not making API call", null)
            processApiResponse(existingSavedRequest)
        } else {
            logDebug("PgBaseVm", "starting PG API call", null)
            val paymentViewModel = this as BelreBexPaymentViewModel
            try {
                PhonePeHelper.requireSdkContext()
                    .get(EventBatchingStrategy::class.java)?.let { batchingStrategy ->
                        batchingStrategy.saveEvent(
                            batchingStrategy.createEvent(
                                "B2B_PG_API_CALL_STARTED"
                            )
                        )
                    }
            } catch (e: Exception) {
            }
            // Runs under paymentFlow, so onCleared cancels the call. The answer comes back to the
            // main thread: a 2xx body is processed, anything else is reported as a network error.
            paymentViewModel.coroutineScope.launch {
                // A null result gives code -1. A result with success false and code 500 reports
                // "Something went wrong: 500", unless the device is offline.
                val result = withContext(Dispatchers.IO) { paymentViewModel.internalPaymentBusinessLogic() } as NetworkResponse?
                if (result?.success == true && result.body != null) processApiResponse(result.body)
                else postNetworkError(result?.code ?: -1, null)
            }
        }
    }

    @Suppress("kotlin:S1185", "kotlin:S3776")
    fun processApiResponse(input: String) {
        // Stored before parsing, so a body that fails to parse is still kept for replay.
        response = input
        try {
            PhonePeHelper.requireSdkContext()
                .get(EventBatchingStrategy::class.java)?.let { batchingStrategy ->
                    batchingStrategy.saveEvent(batchingStrategy.createEvent("B2B_PG_API_CALL_SUCCESS"))
                }
        } catch (e: Exception) {
        }
        val paymentViewModel = this as BelreBexPaymentViewModel
        val response =
            JsonModel.fromJson(input, paymentViewModel.context, PgPayResponse::class.java)
                ?.let {
                    // The checks run in a fixed order: a UPI_COLLECT mode type (any case), then a
                    // non-blank intentUrl, then a non-blank redirectUrl, and otherwise the raw
                    // body. So {"paymentModeType":"upi_collect","intentUrl":"x"} gives UpiCollect.
                    // A body that fromJson cannot parse gives RawResponse.
                    when ((it.get("paymentModeType") as String?)
                            ?.equals("UPI_COLLECT", ignoreCase = true) == true
                    ) {

                        true ->
                            UpiCollect
                        false -> {
                            val intentUrl = it.get("intentUrl") as String?
                            when (intentUrl != null && intentUrl.isNotBlank()) {

                                true ->
                                    OpenIntent(
                                        (it.get("intentUrl") as String?) ?: "",
                                        paymentViewModel.openIntentApp ?: ""
                                    )
                                false -> {
                                    val redirectUrl = it.get("redirectUrl") as String?
                                    when (redirectUrl != null && redirectUrl.isNotBlank()) {

                                        // Passes the view model's shared RedirectState along with
                                        // the URL.
                                        true ->
                                            Redirect(
                                                (it.get("redirectUrl") as String?) ?: "",
                                                paymentViewModel.redirectState
                                            )
                                        else ->
                                            RawResponse(input)
                                    }
                                }
                            }
                        }
                    }
                } ?: RawResponse(input)
        resultData.value = PgEvent(response)
        loadingData.value = false
    }

    /** The in-screen card check passed: pay with this card (a saved response is replayed instead). */
    fun onCardValidated(savedResponse: String?, details: NewCardPaymentMode) {
        // Keeps the token and mode type, replaces only the payment mode with the card's JSON, then
        // restarts the flow. It runs on the main-dispatcher scope, so clearing the view model
        // cancels it.
        val paymentViewModel = this as BelreBexPaymentViewModel
        paymentViewModel.coroutineScope.launch {
            paymentViewModel.request = BelreBexV2RequestInternal(
                paymentViewModel.request.token,
                details.jsonRepresentation.toString(),
                paymentViewModel.request.paymentModeType
            )
            startPaymentFlow(savedResponse, true)
        }
    }

    fun postNetworkError(errorCode: Int, errorMessage: String?) {
        // A null message becomes "Something went wrong: <code>". Either text is then replaced by
        // "Network unavailable." when no active network is connected or connecting.
        resultData.value = PgEvent(
            PgError(
                errorMessage.let { msg ->
                    when (msg != null) {
                        true ->
                            msg
                        else ->
                            "Something went wrong: ${errorCode}"
                    }
                }.takeIfNotNetworkError(SdkContext.appContext)
            )
        )
        loadingData.value = false
    }

    @Suppress("kotlin:S108")
    internal companion object {

        /**
         * A null activeNetworkInfo counts as offline, so the text is replaced.
         */
        private fun String.takeIfNotNetworkError(context: Context): String {
            val connectivityManager = context.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            return when (connectivityManager
                .activeNetworkInfo?.isConnectedOrConnecting == true) {

                true ->
                    this
                false ->
                    "Network unavailable."
            }
        }

        fun reportOpenAppFailure(
            intentUrl: String,
            targetPackage: String?,
            failureCause: String?,
        ) {
            try {
                PhonePeHelper.requireSdkContext().get(EventBatchingStrategy::class.java)
                    ?.let { batchingStrategy ->
                        batchingStrategy.saveEvent(
                            batchingStrategy.createEvent("B2B_PG_OPEN_APP_FOR_INTENT_FAILED").apply {
                                // Null package or cause values are passed to putParam as they are.
                                // Any failure while logging is caught, and the caller is not told.
                                listOf(
                                    "intentUri" to intentUrl,
                                    "targetPackageName" to targetPackage,
                                    "failureReason" to failureCause
                                ).forEach { (key, value) ->
                                    putParam(value, key)
                                }
                            }
                        )
                    }
            } catch (e: Exception) {
            }
        }
    }
}
