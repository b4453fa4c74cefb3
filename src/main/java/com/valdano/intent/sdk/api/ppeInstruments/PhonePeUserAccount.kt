/*
 * Fetches a user's saved payment instruments from an installed payment app's account and runs the
 * consent flow that links them, reporting every outcome to a merchant-supplied provider. The
 * merchant first sets a provider, a lifecycle scope and an activity result caller.
 * getUserInstruments then stores the token, runs preChecks and, once the scope's owner is created,
 * calls the instruments API under a timeout. handleApiResponse routes the reply: a consent intent
 * leads to showLinkButton, while saved instruments are checked against the app over app-comm and
 * delivered through onInstrumentsReady. linkPhonePe launches the stored consent URI, and
 * handlePhonePeResult either fetches again or reports why. primerToken, consentIntentUri and
 * intentLaunched carry state between these calls.
 */
package com.valdano.intent.sdk.api.ppeInstruments

import analytics.SdkApiName
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.StartActivityForResult
import androidx.lifecycle.LifecycleCoroutineScope
import app.bridge.request.OneClickPaymentRequest as OneClickPaymentCheckAppCommMethod
import com.valdano.intent.sdk.api.MerchantAPI
import com.valdano.intent.sdk.api.ppeInstruments.contract.PhonePeUserAccountProvider
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason
import com.valdano.intent.sdk.network.models.getInstruments.GetInstrumentsResponseNetwork
import com.valdano.intent.sdk.network.models.getInstruments.InstrumentNetwork
import core.AnalyticsManager
import app.events.SdkContext as ObjectFactory
import app.events.PhonePeHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import logging.SdkLogger
import model.SdkConfigStore as ConfigManager
import model.JsonModel
import network.GetInstrumentsApi
import network.NetworkResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import utils.PackageUtils as AppUtils
import java.util.concurrent.atomic.AtomicBoolean
import internal.sync.AccountApiResponseContinuation
import internal.sync.AccountContinuation
import internal.sync.AccountStateContinuation
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object PhonePeUserAccount {

    private const val TAG = "PhonePeUserAccount"

    /**
     * Every provider callback is launched here with launchWhenCreated, so it waits until the owner
     * is at least CREATED; while this is null the entry points refuse to start and queued sends
     * are dropped by the safe call.
     */
    private var lifecycleCoroutineScope: LifecycleCoroutineScope? = null
    // Read as a static field by internal.sync.
    @JvmField internal var userAccountProvider: PhonePeUserAccountProvider? = null

    /**
     * Only linkPhonePe requires this; it is set by registerActivityResultLauncher and cleared by
     * unsetActivityResultCaller.
     */
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Assigned only in getUserInstruments, before preChecks runs; every other reader depends on
     * that call having happened first.
     */
    internal lateinit var objectFactory: ObjectFactory

    /**
     * Set just before the consent intent is launched and cleared in handlePhonePeResult, so a
     * second linkPhonePe while the app is still open gets DUPLICATE_INTENT_LAUNCH instead of a
     * second launch.
     */
    private val intentLaunched = AtomicBoolean(false)

    /**
     * The last token passed to getUserInstruments; handlePhonePeResult reuses it to fetch again
     * after consent, and an empty value fails preChecks with INVALID_TOKEN.
     */
    private var primerToken: String = ""
    internal val authToken get() = primerToken
    /**
     * Filled from the intentUrl of the last CONSENT_INTENT response, or empty when that is absent;
     * linkPhonePe launches whatever is stored here.
     */
    private var consentIntentUri: String = ""

    // <editor-fold desc="User Provided APIs">

    @MerchantAPI
    @JvmStatic
    fun setPhonePeUserAccountProvider(phonePeUserAccountProvider: PhonePeUserAccountProvider) {
        SdkLogger.log(TAG, "setPhonePeUserAccountProvider called", null)
        val map = mutableMapOf<String, Any?>().apply {
            put("sdkApiName", "SET_PHONEPE_USER_ACCOUNT_PROVIDER")
        }
        logPPEConsumerMetric("SDK_API_CALLED", map)
        // A later call replaces the provider; callbacks already queued read this field only when
        // they run, so they reach whichever provider is set at that moment.
        userAccountProvider = phonePeUserAccountProvider
    }

    @MerchantAPI
    @JvmStatic
    fun unsetPhonePeUserAccountProvider() {
        SdkLogger.log(TAG, "unsetPhonePeUserAccountProvider called", null)
        // Callbacks already queued in the lifecycle scope will find null and be skipped.
        userAccountProvider = null
    }

    @MerchantAPI
    @JvmStatic
    @Suppress("unused")
    fun setLifecycleCoroutineScope(lifecycleCoroutineScope: LifecycleCoroutineScope) {
        SdkLogger.log(TAG, "setLifecycleCoroutineScope called", null)
        val map = mutableMapOf<String, Any?>().apply {
            put("sdkApiName", "SET_LIFECYCLE_COROUTINE_SCOPE")
        }
        logPPEConsumerMetric("SDK_API_CALLED", map)
        // The qualifier is needed because the parameter shadows the field.
        PhonePeUserAccount.lifecycleCoroutineScope = lifecycleCoroutineScope
    }

    @MerchantAPI
    @JvmStatic
    fun unsetLifecycleCoroutineScope() {
        SdkLogger.log(TAG, "unsetLifecycleCoroutineScope called", null)
        lifecycleCoroutineScope = null
    }

    @MerchantAPI
    @JvmStatic
    fun setActivityResultCaller(activityResultCaller: ActivityResultCaller) {
        SdkLogger.log(TAG, "setActivityResultCaller called", null)
        val map = mutableMapOf<String, Any?>().apply {
            put("sdkApiName", "SET_ACTIVITY_RESULT_CALLER")
        }
        logPPEConsumerMetric("SDK_API_CALLED", map)
        // With the usual AndroidX activity or fragment, registerForActivityResult must run before
        // the caller reaches STARTED, so this setter must be called early in its lifecycle.
        registerActivityResultLauncher(activityResultCaller)
    }

    @MerchantAPI
    @JvmStatic
    fun unsetActivityResultCaller() {
        SdkLogger.log(TAG, "unsetActivityResultCaller called", null)
        // Once unregistered, this launcher delivers no results; clearing the field makes
        // linkPhonePe report not initialised.
        activityResultLauncher?.unregister()
        activityResultLauncher = null
    }

    @MerchantAPI
    @JvmStatic
    fun getUserInstruments(primerToken: String) {

        // Without a scope or a provider no callback can reach the merchant, so this only logs an
        // SDK_ERROR event and returns silently.
        if (lifecycleCoroutineScope == null || userAccountProvider == null) {
            sendNotInitializedError(SdkApiName.SDK_GET_SAVED_INSTRUMENTS)
            return
        }

        // The scope and provider exist at this point, so this failure can be reported through
        // onInstrumentsReady.
        if (ObjectFactory.context == null) {
            sendInstrumentsReadyCallback(
                resultCode = InstrumentsResultCode.SDK_INIT_NOT_CALLED
            )
            return
        }

        SdkLogger.log(TAG, "getUserInstruments called", null)
        val map = mutableMapOf<String, Any?>().apply {
            put("sdkApiName", "SDK_GET_SAVED_INSTRUMENTS")
        }
        logPPEConsumerMetric("SDK_API_CALLED", map)

        // preChecks reads objectFactory and primerToken, so both must be set before it runs.
        objectFactory = PhonePeHelper.requireSdkContext()
        this.primerToken = primerToken
        PhonePeHelper.requireSdkContext()
        ObjectFactory.put(primerToken, "KEY_PRIMER_TOKEN")

        // This runs on a fresh IO scope rather than the lifecycle scope, so it can execute on a
        // background thread, fires whatever preChecks returns, and is not ordered with the later
        // callbacks.
        CoroutineScope(Dispatchers.IO).launch {
            userAccountProvider?.onInstrumentsRequested()
        }

        // A non-null code is the first failing check, and it ends the flow with that code.
        val resultCode = preChecks()
        if (resultCode != null) {
            SdkLogger.log(TAG, "pre-checks failed with $resultCode", null)
            sendInstrumentsReadyCallback(resultCode = resultCode)
            return
        }

        SdkLogger.log(TAG, "pre-checks passed", null)
        // The API call waits for the owner to reach CREATED. Its returned string is ignored, and
        // on timeout it yields null without sending any callback.
        lifecycleCoroutineScope?.launchWhenCreated {
            startGetInstrumentsApiCall(PhonePeUserAccount.primerToken)
        }
    }

    /**
     * Checks in a fixed order and returns the first failure: token, app installed, feature flag,
     * connectivity, link URI handler. For example, an empty token with no network gives
     * INVALID_TOKEN.
     */
    private fun preChecks(): InstrumentsResultCode? {

        // check for populated primer token
        if (primerToken.isEmpty()) return InstrumentsResultCode.INVALID_TOKEN

        if (!AppUtils.isPackageInstalled(
                ObjectFactory.context, AppUtils.getPhonePePackageName(objectFactory)
            )
        ) return InstrumentsResultCode.APP_NOT_INSTALLED

        // The flag defaults to true, so a missing preference counts as enabled.
        if (!(objectFactory.get(ConfigManager::class.java) as ConfigManager).preferenceStore.getSharedPreferences()
                .getBoolean("payment_options_is_enabled", true)
        ) {
            return InstrumentsResultCode.FEATURE_NOT_ENABLED
        }

        val connectivityManager =
            ObjectFactory.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this is null, so isConnected is false; a connection still being
        // set up counts as connected.
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        val isConnected = activeNetwork?.isConnectedOrConnecting == true

        if (!isConnected) return InstrumentsResultCode.NETWORK_UNAVAILABLE

        // check if PhonePe can handle the link instruments uri

        val uriString =
            if (!PhonePeHelper.isTestEnvironment(objectFactory)) "ppe://linkinstruments" else "ppesim://linkinstruments"
        // The probe intent is pinned to the app's package, so only that app's activities can
        // answer it; an installed app with no handler for the link URI is reported as OLD_APP.
        val channel: String = AppUtils.getPhonePePackageName(objectFactory)
        val intent = Intent()
        intent.data = Uri.parse(uriString)
        intent.setPackage(channel)

        val infoList = AppUtils.queryIntentActivities(objectFactory, intent)

        return if (infoList.isNullOrEmpty()) InstrumentsResultCode.OLD_APP else null
    }

    /**
     * The timeout comes from a preference and defaults to 3000 ms. It covers the request, the
     * parse and handleApiResponse, including any app-comm checks; on expiry the result is null.
     */
    private suspend fun startGetInstrumentsApiCall(primerToken: String): String? {
        return withTimeoutOrNull(
            (objectFactory.get(ConfigManager::class.java) as ConfigManager).preferenceStore.getSharedPreferences()
                .getLong("payment_options_api_timeout", 3000L)
        ) {
            val networkResponse = GetInstrumentsApi.getInstruments(objectFactory, primerToken)
            // A body that is not a JSON object reads as an empty response, so its type is UNKNOWN.
            handleApiResponse(
                JsonModel.fromJson(
                    networkResponse.body, objectFactory, GetInstrumentsResponseNetwork::class.java
                ) ?: GetInstrumentsResponseNetwork(),
                networkResponse
            )
        }
    }

    /** The same call for SavedInstrumentsSync, which handles the response itself; null on timeout. */
    internal suspend fun fetchInstruments(primerToken: String): NetworkResponse? = withTimeoutOrNull(
        (objectFactory.get(ConfigManager::class.java) as ConfigManager).preferenceStore.getSharedPreferences()
            .getLong("payment_options_api_timeout", 3000L)
    ) { GetInstrumentsApi.getInstruments(objectFactory, primerToken) }

    /**
     * Routes on the response's type and returns "SUCCESS" for both known types, including a
     * CONSENT_INTENT whose URL is rejected. Only UNKNOWN returns "FAILED". For example, type
     * "SAVED_INSTRUMENTS" goes to handleSavedInstruments, while "foo" or a missing type ends in
     * INVALID_API_RESPONSE.
     */
    internal suspend fun handleApiResponse(
        response: GetInstrumentsResponseNetwork,
        networkResponse: NetworkResponse
    ): String {
        val type = try {
            // A missing or non-string type becomes "", and valueOf("") throws, so it lands on
            // UNKNOWN.
            GetInstrumentsResponseNetwork.Type.valueOf((response.get("type") as? String) ?: "")
        } catch (e: IllegalArgumentException) {
            GetInstrumentsResponseNetwork.Type.UNKNOWN
        }

        when (type) {
            GetInstrumentsResponseNetwork.Type.CONSENT_INTENT -> {
                SdkLogger.log(TAG, "consent not granted type", null)
                // intentUrl must be a string or absent; absent leaves an empty URI, which
                // isInvalidConsentUrl rejects. The value is stored even when invalid, so a later
                // linkPhonePe hides the button.
                consentIntentUri = (response.get("intentUrl") as String?) ?: ""
                if (isInvalidConsentUrl(consentIntentUri)) {
                    SdkLogger.log(TAG, "invalid consent url", null)
                    sendInstrumentsReadyCallback(
                        resultCode = InstrumentsResultCode.INVALID_API_RESPONSE,
                        additionalInfo = networkResponse.body
                    )
                } else {
                    SdkLogger.log(
                        TAG,
                        "all good in getUserInstruments(consent not given), giving callback to show link button",
                        null
                    )
                    val map = mutableMapOf<String, Any?>().apply {
                        put("merchantCallbackName", "SHOW_LINK_BUTTON")
                    }
                    logPPEConsumerMetric("SDK_MERCHANT_CALLBACK_SENT", map)
                    // showLinkButton goes to the provider through the lifecycle scope, like every
                    // other provider callback.
                    lifecycleCoroutineScope?.launchWhenCreated {
                        userAccountProvider?.showLinkButton()
                    }
                }
            }

            GetInstrumentsResponseNetwork.Type.SAVED_INSTRUMENTS -> handleSavedInstruments(response)

            GetInstrumentsResponseNetwork.Type.UNKNOWN -> {
                SdkLogger.log(TAG, "unexpected type in response", null)
                sendInstrumentsReadyCallback(
                    resultCode = InstrumentsResultCode.INVALID_API_RESPONSE,
                    additionalInfo = "${networkResponse.code}, ${networkResponse.body}"
                )
                // additionalInfo joins the HTTP code and body, e.g. code 200 and body {} give
                // "200, {}".
                return "FAILED"
            }
        }
        return "SUCCESS"
    }

    /**
     * Builds Instrument objects, asks the app whether one click and UPI_LITE payments are
     * possible, marks the matching instruments available, and then sends SUCCESS followed by
     * hideLinkButton with CONSENT_GRANTED.
     */
    private suspend fun handleSavedInstruments(response: GetInstrumentsResponseNetwork) {
        SdkLogger.log(TAG, "saved instr type", null)

        // the parsed instrument list is cached on the response
        var savedInstruments = response.cachedInstruments
        // A second pass over the same response object reuses the list parsed on the first pass.
        if (savedInstruments == null) {
            val parsedInstruments = ArrayList<InstrumentNetwork>()
            // A missing or empty instrumentList yields an empty list, which is still delivered as
            // SUCCESS with zero instruments.
            val instrumentList = (response.get("instrumentList") as JSONArray?)?.takeIf { it.length() > 0 }
            if (instrumentList != null) {
                for (index in 0 until instrumentList.length()) {
                    // Entries that cannot be read or are not JSON objects are skipped; for
                    // example, [{...}, 5, {...}] yields two instruments.
                    val item = try {
                        instrumentList.get(index)
                    } catch (e: JSONException) {
                        e.message
                        null
                    }
                    val jsonObject = item as? JSONObject
                    if (jsonObject != null) {
                        parsedInstruments.add(
                            JsonModel.fromJson(
                                jsonObject.toString(), response.objectFactory, InstrumentNetwork::class.java
                            ) as InstrumentNetwork
                        )
                    }
                }
            }
            response.cachedInstruments = parsedInstruments
            savedInstruments = parsedInstruments
        }

        // type, title and logoUrl must be strings and priority must be a number, or the cast
        // throws. A missing available flag reads as false, and the remaining fields may be null.
        val instruments: List<Instrument> = ArrayList(savedInstruments.map { item ->
            Instrument(
                item.get("type") as String,
                item.get("title") as String,
                item.get("subTitle") as String?,
                item.get("logoUrl") as String,
                (item.get("available") as Boolean?) ?: false,
                (item.get("priority") as Number).toInt(),
                item.get("networkLogoUrl") as String?,
                item.get("bankCode") as String?,
                item.get("id") as String?,
                item.get("metaInfo"),
                item.get("subType") as String?
            )
        })

        // The check is only attempted outside the test environment with a positive
        // amountToCheckForUpiLite and a non-blank subEntityId; an amount of 0 or none leaves this
        // false.
        var isUpiLitePossible = false
        if (!PhonePeHelper.isTestEnvironment(objectFactory) &&
            ((response.getAppCommCheckData().get("amountToCheckForUpiLite") as Number?)?.toLong() ?: 0L) > 0 &&
            !(response.getAppCommCheckData().get("subEntityId") as String?).isNullOrBlank()
        ) {
            isUpiLitePossible = checkAppCommCapability(
                (response.getAppCommCheckData().get("subEntityId") as String?) ?: "",
                (response.getAppCommCheckData().get("amountToCheckForUpiLite") as Number?)?.toLong() ?: 0L
            )
        }

        // a possible UPI Lite payment also counts as a possible one click payment
        var isOcpPayPossible = isUpiLitePossible
        // A possible UPI_LITE payment already implies a possible one click payment and skips this
        // second round trip. Otherwise, with a positive amountToCheck and a subEntityId, the app
        // is asked again.
        if (!isUpiLitePossible &&
            !PhonePeHelper.isTestEnvironment(objectFactory) &&
            ((response.getAppCommCheckData().get("amountToCheck") as Number?)?.toLong() ?: 0L) > 0 &&
            !(response.getAppCommCheckData().get("subEntityId") as String?).isNullOrBlank()
        ) {
            isOcpPayPossible = checkAppCommCapability(
                (response.getAppCommCheckData().get("subEntityId") as String?) ?: "",
                (response.getAppCommCheckData().get("amountToCheck") as Number?)?.toLong() ?: 0L
            )
        }

        SdkLogger.log(TAG, "isOcpPayPossible = $isOcpPayPossible, isUpiLitePossible $isUpiLitePossible", null)

        // Availability is only raised to true, never lowered. Instruments of other types, and
        // those the server already marked available, pass through unchanged.
        var result: List<Instrument> = instruments
        if (isOcpPayPossible || isUpiLitePossible) {
            val updatedInstruments = ArrayList<Instrument>()
            for (instrument in instruments) {
                var updated = instrument
                if (instrument.type == "ONE_CLICK_PAY" && isOcpPayPossible) {
                    SdkLogger.log(TAG, "update OCP instrument", null)
                    updated = instrument.updateAvailability(true)
                } else if (instrument.type == "UPI_LITE" && isUpiLitePossible) {
                    SdkLogger.log(TAG, "update UpiLite instrument", null)
                    updated = instrument.updateAvailability(true)
                }
                updatedInstruments.add(updated)
            }
            result = updatedInstruments
        }

        // appCommRequiredForOCP is always true on this path. Both this callback and the hide below
        // are queued in the lifecycle scope in this order.
        sendInstrumentsReadyCallback(
            resultCode = InstrumentsResultCode.SUCCESS,
            instruments = result,
            appCommRequiredForOCP = true
        )
        sendHideLinkButtonCallback(LinkButtonHideReason.CONSENT_GRANTED)
    }

    /**
     * callAppCommMethod's callback must fire exactly once. suspendCoroutine waits until it does,
     * and a second resume throws IllegalStateException.
     */
    private suspend fun checkAppCommCapability(subEntityId: String, amount: Long): Boolean {
        val appCommMethod = OneClickPaymentCheckAppCommMethod(objectFactory, subEntityId, amount)
        val appResponse = suspendCoroutine<String?> { continuation ->
            PhonePeHelper.callAppCommMethod(objectFactory, appCommMethod) { continuation.resume(it) }
        }
        return try {
            // A null reply makes JSONObject("") throw, so it returns false, and a missing response
            // field reads "0". For example, "6" gives 6 and 4 = 4, so true; "3" gives 0, so false;
            // "abc" fails toInt and returns false.
            val responseFlags = JSONObject(appResponse ?: "").optString("response", "0")
            // bit 4 of the app's response marks the payment as possible
            (responseFlags.toInt() and 4) == 4
        } catch (e: Exception) {
            SdkLogger.log("OneClickPaymentCheckAppCommMethod", "not able to read app response", e)
            false
        }
    }

    @MerchantAPI
    @JvmStatic
    fun linkPhonePe() {
        // All three setters must have been called, and a consent URI from an earlier
        // CONSENT_INTENT response must be stored.
        if (lifecycleCoroutineScope == null || userAccountProvider == null || activityResultLauncher == null) {
            sendNotInitializedError(SdkApiName.LINK_SAVED_INSTRUMENTS_STARTED)
            return
        }

        SdkLogger.log(TAG, "link ppe account called with $consentIntentUri uri", null)
        val properties = mapOf("intentUri" to consentIntentUri)
        val map = mutableMapOf<String, Any?>().apply {
            put("sdkApiName", "LINK_SAVED_INSTRUMENTS_STARTED")
        }
        val extraProperties = if (properties.isNotEmpty()) {
            map.plus(properties)
        } else map
        logPPEConsumerMetric("SDK_API_CALLED", extraProperties)

        // This also covers calls made before any CONSENT_INTENT response, when the URI is still
        // empty.
        if (isInvalidConsentUrl(consentIntentUri)) {
            sendHideLinkButtonCallback(LinkButtonHideReason.INVALID_CONSENT_URL)
            return
        }

        // The intent is pinned to the app's package; if no activity there resolves it, the button
        // is hidden instead of launching.
        val channel: String = AppUtils.getPhonePePackageName(objectFactory)
        val intent = Intent()
        intent.data = Uri.parse(consentIntentUri)
        intent.setPackage(channel)

        val infoList = AppUtils.queryIntentActivities(objectFactory, intent)

        if (infoList.isNullOrEmpty()) {
            sendHideLinkButtonCallback(LinkButtonHideReason.PPE_APP_NOT_FOUND_TO_HANDLE_INTENT)
            return
        }

        SdkLogger.log(TAG, "all good in link method", null)

        // The duplicate check comes after the validity checks, so a bad URI or a missing handler
        // reports its hide reason even while a launch is pending.
        if (intentLaunched.get()) {
            sendInstrumentsReadyCallback(
                resultCode = InstrumentsResultCode.DUPLICATE_INTENT_LAUNCH,
                additionalInfo = consentIntentUri
            )
            return
        }

        // Only handlePhonePeResult clears this, so if no result is ever delivered to this
        // launcher, later calls keep getting DUPLICATE_INTENT_LAUNCH.
        intentLaunched.set(true)

        SdkLogger.log(TAG, "launching intent to take consent", null)

        val intentData = intent.data
        val host = intentData?.host
        val scheme = intent.data?.scheme
        val eventProps = mutableMapOf<String, Any?>(
            "intentUri" to (consentIntentUri ?: ""),
            "intentHost" to (host ?: ""),
            "intentSchema" to (scheme ?: "")
        )
        logPPEConsumerMetric("PHONEPE_APP_LAUNCHED", eventProps)

        // The result comes back through the launcher to handlePhonePeResult.
        activityResultLauncher?.launch(intent)
    }

    /**
     * Every result delivered to this registration goes to handlePhonePeResult.
     */
    private fun registerActivityResultLauncher(activityResultCaller: ActivityResultCaller) {
        activityResultLauncher = activityResultCaller.registerForActivityResult(
            StartActivityForResult(2)
        ) { result ->
            handlePhonePeResult(result)
        }
    }

    /**
     * Only logs an analytics event and never calls the provider. Each missing piece shows as
     * "false"; for example, a set scope and a null provider give "true" and "false".
     */
    private fun sendNotInitializedError(callingAPI: SdkApiName) {
        val properties = mutableMapOf<String, Any?>().apply {
            put("phonePeUserAccountFailureEntryPoint", callingAPI.name)
            put("isLifecycleCoroutineScopeInitialized", (lifecycleCoroutineScope != null).toString())
            put("isPhonePeUserAccountProviderInitialized", (userAccountProvider != null).toString())
            put("isActivityResultLauncherInitialized", (activityResultLauncher != null).toString())
        }
        val map = mutableMapOf<String, Any>().apply {
            put("error", "phonePeUserAccountNotInitialized")
        }

        val extraProperties = if (properties.isNotEmpty()) {
            map.plus(properties)
        } else map

        logPPEConsumerMetric("SDK_ERROR", extraProperties)
    }

    /**
     * Clears intentLaunched first, so a new link attempt is allowed whatever the outcome.
     * RESULT_OK with Status "SUCCESS" leads to onConsentGiven and a fresh fetch. RESULT_OK with
     * any other or no Status hides the button with CONSENT_LIMIT_BREACHED. Any other result code
     * leads to onConsentCancelled.
     */
    private fun handlePhonePeResult(result: ActivityResult) {
        intentLaunched.set(false)
        SdkLogger.log(TAG, "got result from ppe app", null)

        val properties = mutableMapOf<String, Any?>(
            "resultCodeStr" to result.resultCode.toString(),
            "resultData" to (result.data?.extras?.getString("Status") ?: "")
        )
        logPPEConsumerMetric("PHONEPE_APP_RETURNED_RESULT", properties)

        if (result.resultCode == Activity.RESULT_OK) {
            val status = result.data?.extras?.getString("Status")
            if (status == "SUCCESS") {

                val map = mutableMapOf<String, Any?>().apply {
                    put("merchantCallbackName", "ON_CONSENT_GIVEN")
                }
                logPPEConsumerMetric("SDK_MERCHANT_CALLBACK_SENT", map)

                lifecycleCoroutineScope?.launchWhenCreated {
                    userAccountProvider?.onConsentGiven()
                }

                // Runs the whole entry point again with the stored token, including its init
                // checks, onInstrumentsRequested and preChecks.
                getUserInstruments(primerToken)
            } else {
                sendHideLinkButtonCallback(LinkButtonHideReason.CONSENT_LIMIT_BREACHED)
            }
        } else {
            lifecycleCoroutineScope?.launchWhenCreated {
                userAccountProvider?.onConsentCancelled()
            }
        }
    }

    private fun isInvalidConsentUrl(intentUri: String): Boolean {
        return intentUri.isEmpty() ||
            (!PhonePeHelper.isTestEnvironment(objectFactory) && !intentUri.startsWith("ppe://linkinstruments")) ||
            (PhonePeHelper.isTestEnvironment(objectFactory) && !intentUri.startsWith("ppesim://linkinstruments"))
    }

    private fun logPPEConsumerMetric(eventName: String, properties: Map<String, Any?>) {
        try {
            // The manager is looked up on every call, so a missing SDK context also ends up in the
            // catch below.
            val analyticsManager = PhonePeHelper.requireSdkContext().get(AnalyticsManager::class.java) as AnalyticsManager
            val event = analyticsManager.createEvent(eventName)
            for ((key, value) in properties) {
                // put takes the value before the key; null values are passed through as they are.
                event.put(value, key)
            }
            analyticsManager.sendEvent(event)
        } catch (e: Exception) {
            // analytics failures never affect the flow
        }
    }

    // </editor-fold>

    // <editor-fold desc="Callbacks to User">

    internal fun sendInstrumentsReadyCallback(
        resultCode: InstrumentsResultCode,
        instruments: List<Instrument>? = null,
        additionalInfo: String? = null,
        appCommRequiredForOCP: Boolean? = null
    ) {

        SdkLogger.log(TAG, "sending instruments ready callback with code = $resultCode, instrumentsSize = ${instruments?.size}, additionalInfo = $additionalInfo", null)

        // track ocp enabled
        var isOCPEnabled = false
        var isUpiLiteEnabled = false
        // Counts the available instruments, and each flag keeps the availability of the last
        // instrument of its type. For example, an available ONE_CLICK_PAY, an unavailable UPI_LITE
        // and an available card give 2, true and false.
        val instrumentsEnabled = instruments?.let {
            it.count {
                if (it.type.equals("ONE_CLICK_PAY")) {
                    isOCPEnabled = it.isAvailable
                }
                if (it.type.equals("UPI_LITE")) {
                    isUpiLiteEnabled = it.isAvailable
                }
                it.isAvailable
            }
        } ?: 0

        // A null list reports both sizes as "0", and a null appCommRequiredForOCP reports "false".
        val properties = mutableMapOf<String, Any?>(
            "resultCodeStr" to resultCode.name,
            "instrumentsSizeStr" to (instruments?.size ?: 0).toString(),
            "enabledInstrumentsSizeStr" to instrumentsEnabled.toString(),
            "additionalInfo" to (additionalInfo ?: ""),
            "ocpEnabledStr" to isOCPEnabled.toString(),
            "upiLiteEnabledStr" to isUpiLiteEnabled.toString(),
            "appCommRequiredForOCP" to (appCommRequiredForOCP ?: false).toString()
        )

        val map = mutableMapOf<String, Any?>().apply {
            put("merchantCallbackName", "ON_INSTRUMENTS_READY")
        }

        val extraProperties = if (properties.isNotEmpty()) {
            map.plus(properties)
        } else map

        logPPEConsumerMetric("SDK_MERCHANT_CALLBACK_SENT", extraProperties)

        lifecycleCoroutineScope?.launchWhenCreated {
            // The provider receives the arguments unchanged, so failures arrive with a null
            // instrument list.
            userAccountProvider?.onInstrumentsReady(resultCode, instruments, additionalInfo)
        }
    }

    internal fun sendHideLinkButtonCallback(linkButtonHideReason: LinkButtonHideReason) {
        SdkLogger.log(TAG, "sending hide link button callback with hide reason = ${linkButtonHideReason.name}", null)

        val properties = mapOf(
            "hideReason" to linkButtonHideReason.name
        )
        val map = mutableMapOf<String, Any?>().apply {
            put("merchantCallbackName", "HIDE_LINK_BUTTON")
        }

        val extraProperties = if (properties.isNotEmpty()) {
            map.plus(properties)
        } else map

        logPPEConsumerMetric("SDK_MERCHANT_CALLBACK_SENT", extraProperties)

        lifecycleCoroutineScope?.launchWhenCreated {
            // Like the other sends, this is dropped if the scope is unset, and waits while the
            // owner is below CREATED.
            userAccountProvider?.hideLinkButton(linkButtonHideReason)
        }
    }

    // </editor-fold>

    // <editor-fold desc="Entries of the compiled continuations in internal.sync">

    // Each runs its suspend function with the continuation as completion; re-entered with null
    // arguments once that has finished, it hands on the value the continuation was resumed with.

    @JvmStatic
    @JvmName("reenterHandleApiResponse")
    internal fun reenterHandleApiResponse(
        self: PhonePeUserAccount, response: GetInstrumentsResponseNetwork?, networkResponse: NetworkResponse?,
        completion: Continuation<Any?>
    ): Any? = if (response == null || networkResponse == null) (completion as AccountApiResponseContinuation).result
    else suspend { self.handleApiResponse(response, networkResponse) }.startCoroutineUninterceptedOrReturn(completion)

    /**
     * startCoroutineUninterceptedOrReturn gives either the function's value directly or
     * COROUTINE_SUSPENDED, in which case the value arrives later by resuming completion.
     */
    @JvmName("reenterSavedInstruments")
    internal fun reenterSavedInstruments(response: GetInstrumentsResponseNetwork?, completion: Continuation<Any?>): Any? =
        if (response == null) (completion as AccountContinuation).result
        else suspend { handleSavedInstruments(response) }.startCoroutineUninterceptedOrReturn(completion)

    /**
     * A null subEntityId is the re-entry signal, and amount is ignored then; an empty subEntityId
     * still runs a real check.
     */
    @JvmName("reenterAppCommCapability")
    internal fun reenterAppCommCapability(subEntityId: String?, amount: Long, completion: Continuation<Any?>): Any? =
        if (subEntityId == null) (completion as AccountStateContinuation).result
        else suspend { checkAppCommCapability(subEntityId, amount) }.startCoroutineUninterceptedOrReturn(completion)

    // </editor-fold>
}
