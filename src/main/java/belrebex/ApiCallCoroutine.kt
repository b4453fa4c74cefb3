/*
 * Sends the two PG SDK network calls for a BelreBexPaymentViewModel: a POST of the pay request and
 * a GET of the encryption key. Both build an "O-Bearer" or "Bearer" authorization header from the
 * request token. Both pick a base path from the environment and join it with a fixed endpoint path
 * through buildUrl. The pay call fills the PgPayRequest taken from the SDK context before posting
 * its JSON string; BaseBelreBexViewModel runs it on Dispatchers.IO and casts the result to
 * NetworkResponse.
 */
package belrebex

import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.paymentMode.BelreBexPaymentModeType

import app.events.PhonePeHelper

import model.SdkContextInfo

import factory.ClientFactory.create as createNetworkClient

import org.json.JSONObject

import payload.PgPayRequest

import network.Endpoints.buildUrl

import common.SdkUtils.request as getRequest
import logging.SdkLogger.log as logDebug
import common.SdkUtils.post as postRequest

internal suspend fun BelreBexPaymentViewModel.internalPaymentBusinessLogic(): Any? {
    val context = this.context
    val request = this.request
    val sdkContextInfo = context.get(SdkContextInfo::class.java)
    logDebug("APIHelperV2", "starting pg payment api call", null)
    val headers = LinkedHashMap<String, String>()
    // The prefix depends on the auth mode, so token "abc" gives either "O-Bearer abc" or "Bearer
    // abc".
    headers["Authorization"] =
        (if (PhonePeHelper.isOBearerAuth(context)) "O-Bearer " else "Bearer ") + request.token
    val networkClient = createNetworkClient(context)
    // Only the PAY_PAGE mode type posts to /checkout. On production, PAY_PAGE resolves to base
    // /apis/pg with path /checkout/v2/sdk/pay.
    val paymentPath = when (request.paymentModeType == BelreBexPaymentModeType.PAY_PAGE.name) {

        true ->
            "/checkout"
        else ->
            "/payments"
    }
    val url = buildUrl(
        context,
        // Sandbox and staging environments use the B2B PG base path.
        when (PhonePeHelper.getEnvironment(context)) {

            PhonePeEnvironment.SANDBOX,
            PhonePeEnvironment.STAGE,
            PhonePeEnvironment.STAGE_SIMULATOR ->
                "/apis/b2b-pg"
            else ->
                "/apis/pg"
        },
        "$paymentPath/v2/sdk/pay"
    )
    val serializer = context.get(PgPayRequest::class.java)
    try {
        // When request.paymentMode is not a JSON object, JSONObject throws, the put is skipped,
        // and the request is still posted with only the SDK context added.
        serializer.put(
            JSONObject(
                request.paymentMode
            ),
            "paymentMode"
        )
    } catch (e: Exception) {
        e.message
    }
    // The serializer is read from the SDK context rather than created here, so the fields put into
    // it are written onto that instance.
    serializer.put(sdkContextInfo.payload, "sdkContext")
    return postRequest(networkClient, url, serializer.toJsonString(), headers)
}

internal suspend fun BelreBexPaymentViewModel.internalEncryptionBusinessLogic(): Any? {
    val context = this.context
    val token = request.token
    val headers = LinkedHashMap<String, String>()
    headers["Authorization"] = if (PhonePeHelper.isOBearerAuth(context)) "O-Bearer $token" else "Bearer $token"
    // Uses the same environment-to-base-path rule as the pay call, with the path fixed to
    // /payments whatever the mode type.
    val url = buildUrl(
        context,
        when (PhonePeHelper.getEnvironment(context)) {

            PhonePeEnvironment.SANDBOX,
            PhonePeEnvironment.STAGE,
            PhonePeEnvironment.STAGE_SIMULATOR ->
                "/apis/b2b-pg"
            else ->
                "/apis/pg"
        }, "/payments/v2/sdk/encryption-key"
    )
    return getRequest(8, createNetworkClient(context), url, headers)
}
