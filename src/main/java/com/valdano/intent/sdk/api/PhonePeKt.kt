/*
 * Exposes the merchant-facing SDK calls as static methods of one object. init builds a new
 * SdkContext, stores the application context, cleaned flow id, merchant id, environment and app
 * id, runs warm-up, sends the bridge message and starts background syncs. The other calls read
 * that shared state through PhonePeHelper.requireSdkContext() and SdkContext.appContext.
 * Transaction starters save the token, launch an event sync, log the start and open an intent with
 * a request code or an ActivityLauncher. Registration, user and card checks record analytics
 * events, ignore analytics failures and report through callbacks.
 */
package com.valdano.intent.sdk.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valdano.intent.sdk.api.models.transaction.primitive.PrimitiveTransaction
import androidx.lifecycle.LifecycleCoroutineScope
import callbacks.ShouldShowCallback
import card.CardValidationCallback
import card.CardValidator
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.SDKType
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PayPagePaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PpeIntentPaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode
import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest as PrimitiveTransactionRequest
import com.valdano.intent.sdk.ui.belreBex.BelreBexActivity
import comms.CommsDefaults
import core.AnalyticsManager
import app.events.PhonePeHelper
import app.events.SdkContext
import model.SdkConfigStore as ConfigHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import launcher.ActivityLauncher
import log.LogSink
import logging.SdkLogger
import model.PackageInfoProvider
import model.PgVersion
import org.json.JSONException
import pgrequest.BelreBexV2RequestInternal as BelreBexRequest
import app.bridge.request.EstablishBridgeRequest
import app.bridge.request.PhoneNumberValidityRequest
import app.bridge.request.UserStatusRequest
import utils.PackageUtils
import warmup.SdkWarmup
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Objects
import java.util.regex.Pattern

object PhonePeKt {

    @MerchantAPI
    @JvmStatic
    fun getPhonePeAppVersionCode(): Long {
        // The package name is resolved first because the version code is read for that exact name.
        val packageName = PackageUtils.getPhonePePackageName(PhonePeHelper.requireSdkContext())
        return PackageUtils.getVersionCode(PhonePeHelper.requireSdkContext(), packageName)
    }

    @MerchantAPI
    @JvmStatic
    fun getSDKVersion(): String = "5.2.0"

    @MerchantAPI
    @JvmStatic
    fun getUpiApps(): List<UPIApplicationInfo> {
        // The map holds one pair, and each pair is copied into the SDK_API_CALLED event before it
        // is sent. Several public calls below repeat this pattern of recording the event and
        // ignoring failures, so analytics problems never stop the call's real work.
        val eventData = mutableMapOf("sdkApiName" to "GET_UPI_APPS")
        try {
            val analyticsManager = PhonePeHelper.requireSdkContext().getService(AnalyticsManager::class.java)
            val event = analyticsManager.createEvent("SDK_API_CALLED")
            for ((key, value) in eventData) {
                event.put(value, key)
            }
            analyticsManager.sendEvent(event)
        } catch (e: Exception) {
            // analytics failures are ignored
        }
        // The list is returned whether or not the event attempt above succeeded.
        return PhonePeHelper.getUpiApplications(PhonePeHelper.requireSdkContext())
    }

    @MerchantAPI
    @JvmOverloads
    @JvmStatic
    fun init(
        context: Context,
        merchantId: String,
        flowId: String,
        environment: PhonePeEnvironment = PhonePeEnvironment.RELEASE,
        isLoggingDisabled: Boolean = false,
        appId: String? = null
    ): Boolean {
        try {
            // The log sink is replaced first, so every log line of this init, including the next
            // one, already honours isLoggingDisabled.
            SdkLogger.logSink = LogSink(isLoggingDisabled)
            SdkLogger.i(
                "InitHandler",
                "initializing SDK with mid = " + merchantId + ", env = " + environment,
                null
            )

            // A fresh context is built on every call, so a second init installs a new instance
            // instead of adding to the earlier one.
            val sdkContext: SdkContext = SdkContext()

            SdkLogger.i("ObjectFactory", "validating context provided to sdk", null)
            // Only a null application context is rejected, and the exception is thrown before any
            // shared state is touched.
            if (context.applicationContext == null) {
                throw IllegalArgumentException("Application context is required for initialization.")
            }
            SdkLogger.i("ObjectFactory", "context provided is valid", null)
            // The application context is stored, not the passed context, so a short-lived Activity
            // passed here is not what the static field keeps.
            SdkContext.setAppContext(context.applicationContext)
            PhonePeHelper.instance = sdkContext
            // Clearing the static cache after the new instance is installed drops entries left by
            // an earlier init.
            SdkContext.cache.map.clear()

            // Every character outside A–Z, a–z and 0–9 is removed, and the result is cut to at
            // most 64 characters. For example, "order-42_x" becomes "order42x", a 70-character
            // alphanumeric id keeps its first 64, and an id with none of those characters becomes
            // an empty string.
            val pattern = Pattern.compile("[^A-Za-z0-9]")
            val matcher = pattern.matcher(flowId)
            val sanitizeSubstring = matcher.replaceAll("")
            sdkContext.put(
                sanitizeSubstring.substring(0, minOf(64, sanitizeSubstring.length)),
                "flowId"
            )
            // Values are stored under fixed keys that later code reads back, as the flowId log
            // line below does. In every put call here the value comes first and the key second.
            sdkContext.put(merchantId, "com.valdano.android.sdk.MerchantId")
            sdkContext.put(environment, "merchantSdkEnv")
            // appId is stored even when null. Whether it is empty also decides below whether
            // events are synced.
            sdkContext.put(appId, "com.valdano.android.sdk.AppId")
            SdkLogger.i(
                "InitHandler",
                "SDK initialized, flow id = " + ((sdkContext.get("flowId") as String?) ?: ""),
                null
            )
            // Warm-up is called on the caller's thread before any background job is launched.
            SdkWarmup.warmUp()

            // Payment-method sync runs in a new IO scope that is not tied to any lifecycle. init
            // does not wait for it, so true can be returned before the sync finishes.
            CoroutineScope(Dispatchers.IO).launch {
                Dispatcher.sync().syncPaymentMethods()
            }

            // The bridge-establishing message is sent on every successful pass through init,
            // whatever appId is.
            PhonePeHelper.sendCommStarted(sdkContext, EstablishBridgeRequest.ESTABLISH_BRIDGE, CommsDefaults.DEFAULT_VALUE)
            // Events are synced in the background only when appId is neither null nor empty.
            // Otherwise only a log line is written.
            if (appId.isNullOrEmpty()) {
                SdkLogger.i(
                    "InitHandler",
                    "not syncing events in init",
                    null
                )
            } else {
                CoroutineScope(Dispatchers.IO).launch {
                    Dispatcher.sync().syncEvents()
                }
            }
            // true means every step above ran without a PhonePeInitException. The background jobs
            // may still be running.
            return true
        } catch (e: PhonePeInitException) {
            return false
        }
    }

    @MerchantAPI
    @JvmStatic
    fun isGooglePayAppInstalled(isPackageManagerCheckRequired: Boolean): Boolean {
        val sdkContext = PhonePeHelper.requireSdkContext()
        // The first stage checks, against the stored application context, whether the package name
        // held by PackageInfoProvider for this app is installed.
        val isAppInstalledOnDevice = PackageUtils.isPackageInstalled(
            SdkContext.appContext,
            sdkContext.getService(PackageInfoProvider::class.java).googlePayPackageName
        )

        // With the flag set, isAppAvailable must also pass, and && skips that call when the
        // package is not installed. Without the flag, only the install check counts.
        if (isPackageManagerCheckRequired) {
            return isAppInstalledOnDevice && PhonePeHelper.isAppAvailable(
                PhonePeHelper.requireSdkContext(),
                PhonePeHelper.requireSdkContext().getService(PackageInfoProvider::class.java).googlePayPackageName
            )
        }

        return isAppInstalledOnDevice
    }

    @MerchantAPI
    @JvmStatic
    fun isPayTMAppInstalled(isPackageManagerCheckRequired: Boolean): Boolean {
        val sdkContext = PhonePeHelper.requireSdkContext()
        // This matches the check above except for the PackageInfoProvider package name it reads.
        val isAppInstalledOnDevice = PackageUtils.isPackageInstalled(
            SdkContext.appContext,
            sdkContext.getService(PackageInfoProvider::class.java).paytmPackageName
        )

        if (isPackageManagerCheckRequired) {
            return isAppInstalledOnDevice && PhonePeHelper.isAppAvailable(
                PhonePeHelper.requireSdkContext(),
                PhonePeHelper.requireSdkContext().getService(PackageInfoProvider::class.java).paytmPackageName
            )
        }

        return isAppInstalledOnDevice
    }

    @MerchantAPI
    @JvmStatic
    fun isPhonePeAppInstalled(isPackageManagerCheckRequired: Boolean): Boolean {
        val sdkContext = PhonePeHelper.requireSdkContext()
        // Here the package name comes from PackageUtils.getPhonePePackageName rather than
        // PackageInfoProvider. The optional second stage matches the two checks above.
        val isAppInstalledOnDevice = PackageUtils.isPackageInstalled(
            SdkContext.appContext,
            PackageUtils.getPhonePePackageName(sdkContext)
        )

        if (isPackageManagerCheckRequired) {
            return isAppInstalledOnDevice && PhonePeHelper.isAppAvailable(
                PhonePeHelper.requireSdkContext(),
                PackageUtils.getPhonePePackageName(PhonePeHelper.requireSdkContext())
            )
        }

        return isAppInstalledOnDevice
    }

    @MerchantAPI
    @JvmStatic
    fun isUPIAccountRegistered(callback: ShowPhonePeCallback) {
        val eventData = mutableMapOf("sdkApiName" to "IS_UPI_ACCOUNT_REGISTERED")
        try {
            val analyticsManager = PhonePeHelper.requireSdkContext().getService(AnalyticsManager::class.java)
            val event = analyticsManager.createEvent("SDK_API_CALLED")
            for ((key, value) in eventData) {
                event.put(value, key)
            }
            analyticsManager.sendEvent(event)
        } catch (e: Exception) {
            // analytics failures are ignored
        }
        // In a test environment the callback gets true at once, with no install check and no
        // remote request.
        if (PhonePeHelper.isTestEnvironment(PhonePeHelper.requireSdkContext())) {
            dispatchShowPhonePeResult(true, callback, true)
            return
        }

        // When the package is not installed, an APP_NOT_INSTALLED event is attempted and the
        // callback gets false.
        if (!PackageUtils.isPackageInstalled(
                SdkContext.appContext,
                PackageUtils.getPhonePePackageName(PhonePeHelper.requireSdkContext())
            )
        ) {
            try {
                val analyticsManager = PhonePeHelper.requireSdkContext().getService(AnalyticsManager::class.java)
                analyticsManager.sendEvent(analyticsManager.createEvent("APP_NOT_INSTALLED"))
            } catch (e: Exception) {
                // analytics failures are ignored
            }
            dispatchShowPhonePeResult(false, callback, false)
            return
        }

        // The availability result is captured before the config check, so both later paths report
        // the same value.
        val isPhonePeAppRegistered = PhonePeHelper.isAppAvailable(
            PhonePeHelper.requireSdkContext(),
            PackageUtils.getPhonePePackageName(PhonePeHelper.requireSdkContext())
        )

        // The should-show switch defaults to true when the preference is missing. When it is
        // false, show is passed as true, so the callback gets the availability result unchanged,
        // because the reported value is isRegistered && show.
        if (!PhonePeHelper.requireSdkContext().getService(ConfigHolder::class.java).store.getPreferences()
                .getBoolean("sdk_config_is_should_show_enabled", true)
        ) {
            dispatchShowPhonePeResult(true, callback, isPhonePeAppRegistered)
            return
        }

        // ShouldShowCallback receives the availability flag and the merchant callback. Either the
        // bridge reply below or false is then passed to its onResponse.
        val isRegisteredCallback: ShouldShowCallback =
            ShouldShowCallback(isPhonePeAppRegistered, callback)

        if (PackageUtils.isPackageInstalled(
                SdkContext.appContext,
                PackageUtils.getPhonePePackageName(PhonePeHelper.requireSdkContext())
            )
        ) {
            // A UserStatusRequest is sent over the comm bridge and its reply is forwarded to the
            // combined callback. The merchant callback therefore runs only when that reply reaches
            // the lambda.
            PhonePeHelper.sendCommStarted(
                PhonePeHelper.requireSdkContext(),
                UserStatusRequest(PhonePeHelper.requireSdkContext(), 1)
            ) { response -> isRegisteredCallback.onResponse(response) }
            return
        }

        try {
            val analyticsManager = PhonePeHelper.requireSdkContext().getService(AnalyticsManager::class.java)
            analyticsManager.sendEvent(analyticsManager.createEvent("APP_NOT_INSTALLED"))
        } catch (e: Exception) {
            // analytics failures are ignored
        }
        // Without the package, false goes to the combined callback after the APP_NOT_INSTALLED
        // event attempt.
        isRegisteredCallback.onResponse(false)
    }

    /**
     * Reports the result to [callback]; if that fails, an SDK error is recorded and a negative result is sent.
     */
    @JvmStatic
    fun dispatchShowPhonePeResultSafely(isRegistered: Boolean, callback: ShowPhonePeCallback, show: Boolean) {
        try {
            // The arguments are reordered to fit the helper's (show, callback, isRegistered)
            // parameters. Because the helper reports isRegistered && show, swapping them would
            // leave the callback value unchanged but would swap the recorded event fields.
            dispatchShowPhonePeResult(show, callback, isRegistered)
        } catch (e: Exception) {
            // A null exception message is recorded as an empty string.
            val eventData = mutableMapOf("error" to (e.message ?: ""))
            try {
                val analyticsManager = PhonePeHelper.requireSdkContext().getService(AnalyticsManager::class.java)
                val event = analyticsManager.createEvent("SDK_ERROR")
                for ((key, value) in eventData) {
                    event.put(value, key)
                }
                analyticsManager.sendEvent(event)
            } catch (e2: Exception) {
                // analytics failures are ignored
            }
            // The fallback reports false for both flags. This second call sits outside the try, so
            // if the callback throws again, the exception reaches the caller.
            dispatchShowPhonePeResult(false, callback, false)
        }
    }

    private fun dispatchShowPhonePeResult(
        show: Boolean,
        callback: ShowPhonePeCallback,
        isRegistered: Boolean
    ) {
        // Both flags are recorded as "true" or "false" strings before the callback runs, so the
        // event is attempted even when the callback later throws.
        val eventData = mapOf(
            "show" to show.toString(),
            "isRegistered" to isRegistered.toString()
        )
        try {
            val analyticsManager = PhonePeHelper.requireSdkContext().getService(AnalyticsManager::class.java)
            val event = analyticsManager.createEvent("IS_UPI_ACC_REG_SDK_RESULT_SENT")
            for ((key, value) in eventData) {
                event.put(value, key)
            }
            analyticsManager.sendEvent(event)
        } catch (e: Exception) {
            // analytics failures are ignored
        }
        // The callback gets true only when both flags are true. For example, show=true with
        // isRegistered=false yields false.
        callback.onResponse(isRegistered && show)
    }

    @MerchantAPI
    @JvmStatic
    fun setHeaders(headers: Map<String, String>) {
        // Headers are stored only outside RELEASE. In RELEASE this call does nothing.
        if (PhonePeHelper.getEnvironment(PhonePeHelper.requireSdkContext()) != PhonePeEnvironment.RELEASE) {
            PhonePeHelper.requireSdkContext().put(headers, "FEATURE_ENV_NETWORK_HEADERS")
        }
    }

    @MerchantAPI
    @JvmStatic
    fun setAdditionalInfo(type: SDKType) {
        // DO NOTHING
    }

    @MerchantAPI
    @JvmStatic
    @Throws(JSONException::class)
    fun startTransaction(
        activity: Activity,
        request: TransactionRequest,
        requestCode: Int
    ) {
        SdkLogger.i(
            "PhonePeKt",
            "starting transaction with request = " + request,
            null
        )
        val sdkContext = PhonePeHelper.requireSdkContext()
        // The token is saved in the shared context under KEY_PRIMER_TOKEN before the intent is
        // built.
        val token = request.token
        PhonePeHelper.requireSdkContext().put(token, "KEY_PRIMER_TOKEN")
        // Event sync is launched in a detached IO scope and is not awaited before the activity
        // starts.
        CoroutineScope(Dispatchers.IO).launch {
            Dispatcher.sync().syncEvents()
        }

        // Every branch of the when below assigns checkoutType, so this starting value is always
        // overwritten.
        var checkoutType: CheckoutType? = CheckoutType.STANDARD
        // Checkout type rules: UPI intent maps to UPI_INTENT. PPE intent maps to ONE_CLICK when
        // "oneClickPay" is true, to PPE when "savedInstrumentConstraints" is non-empty, and to STANDARD
        // otherwise. A PPE mode with no JSON, and every other mode, maps to null. oneClickPay is
        // checked first.
        when (request.paymentMode) {
            is UpiIntentPaymentMode -> {
                checkoutType = CheckoutType.UPI_INTENT
            }

            is PpeIntentPaymentMode -> {
                val json = request.paymentMode.jsonRepresentation
                checkoutType = if (json != null) {
                    // Worked examples: {"oneClickPay":true,"savedInstrumentConstraints":"x"} gives
                    // ONE_CLICK, {"savedInstrumentConstraints":"x"} gives PPE, and {} gives
                    // STANDARD. This is because optBoolean returns false and optString returns ""
                    // for a missing key.
                    if (json.optBoolean("oneClickPay")) {
                        CheckoutType.ONE_CLICK
                    } else {
                        val instrumentConstraint = json.optString("savedInstrumentConstraints")
                        if (!instrumentConstraint.isNullOrEmpty()) {
                            CheckoutType.PPE
                        } else {
                            CheckoutType.STANDARD
                        }
                    }
                } else {
                    null
                }
            }

            else -> {
                checkoutType = null
            }
        }

        // The app named in the log is the same target computed again below for the intent. It is
        // targetApp for a UPI intent, the getPhonePePackageName result for a PPE intent, and null
        // otherwise.
        SdkLogger.logTransactionStart(
            sdkContext,
            request.orderId,
            when (request.paymentMode) {
                is UpiIntentPaymentMode ->
                    (request.paymentMode as UpiIntentPaymentMode).targetApp

                is PpeIntentPaymentMode ->
                    PackageUtils.getPhonePePackageName(sdkContext)

                else -> null
            },
            request.paymentMode.type.name,
            request.toString(),
            PgVersion.PG_PAY_V2,
            checkoutType
        )
        SdkLogger.i("BelreBexV2Impl", "preparing intent", null)
        // The request carries the token, the payment mode's JSON as text and the mode's type name.
        // BelreBexActivity receives it under the "request" extra.
        val pgRequest = BelreBexRequest(
            request.token,
            Objects.requireNonNull(request.paymentMode.jsonRepresentation.toString()),
            request.paymentMode.type.name
        )
        val openIntentWithApp = when (request.paymentMode) {
            is UpiIntentPaymentMode ->
                (request.paymentMode as UpiIntentPaymentMode).targetApp

            is PpeIntentPaymentMode ->
                PackageUtils.getPhonePePackageName(sdkContext)

            else -> null
        }
        // The bundle carries the shared context as a Parcelable under data_factory and the request
        // as a Serializable. In this overload the loader flag is always true.
        val bundle = Bundle()
        bundle.putParcelable("data_factory", sdkContext)
        bundle.putSerializable("request", pgRequest)
        bundle.putString("openIntentWithApp", openIntentWithApp)
        bundle.putBoolean("show_loader_on_launch", true)
        val intent = Intent(activity, BelreBexActivity::class.java)
        intent.putExtras(bundle)
        // With SINGLE_TOP and CLEAR_TOP, an existing BelreBexActivity in the task is brought to the
        // top instead of a new one being stacked, and activities above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        SdkLogger.i("PhonePeKt", "starting activity with $requestCode request code", null)
        // The outcome comes back through the calling Activity's onActivityResult with this
        // requestCode.
        activity.startActivityForResult(intent, requestCode)
    }

    @MerchantAPI
    @JvmStatic
    @Throws(JSONException::class)
    fun startTransaction(
        activity: Context,
        request: TransactionRequest,
        activityResultLauncher: ActivityLauncher,
        showLoaderOnLaunch: Boolean = true
    ) {
        SdkLogger.i(
            "PhonePeKt",
            "starting transaction with request = " + request,
            null
        )
        val sdkContext = PhonePeHelper.requireSdkContext()
        val token = request.token
        PhonePeHelper.requireSdkContext().put(token, "KEY_PRIMER_TOKEN")
        CoroutineScope(Dispatchers.IO).launch {
            Dispatcher.sync().syncEvents()
        }

        // Checkout type follows the same rules as the request-code overload above, so any change
        // to that mapping has to be made in both places.
        var checkoutType: CheckoutType? = CheckoutType.STANDARD
        when (request.paymentMode) {
            is UpiIntentPaymentMode -> {
                checkoutType = CheckoutType.UPI_INTENT
            }

            is PpeIntentPaymentMode -> {
                val json = request.paymentMode.jsonRepresentation
                checkoutType = if (json != null) {
                    if (json.optBoolean("oneClickPay")) {
                        CheckoutType.ONE_CLICK
                    } else {
                        val instrumentConstraint = json.optString("savedInstrumentConstraints")
                        if (!instrumentConstraint.isNullOrEmpty()) {
                            CheckoutType.PPE
                        } else {
                            CheckoutType.STANDARD
                        }
                    }
                } else {
                    null
                }
            }

            else -> {
                checkoutType = null
            }
        }

        SdkLogger.logTransactionStart(
            sdkContext,
            request.orderId,
            when (request.paymentMode) {
                is UpiIntentPaymentMode ->
                    (request.paymentMode as UpiIntentPaymentMode).targetApp

                is PpeIntentPaymentMode ->
                    PackageUtils.getPhonePePackageName(sdkContext)

                else -> null
            },
            request.paymentMode.type.name,
            request.toString(),
            PgVersion.PG_PAY_V2,
            checkoutType
        )
        SdkLogger.i("BelreBexV2Impl", "preparing intent", null)
        val pgRequest = BelreBexRequest(
            request.token,
            Objects.requireNonNull(request.paymentMode.jsonRepresentation.toString()),
            request.paymentMode.type.name
        )
        val openIntentWithApp = when (request.paymentMode) {
            is UpiIntentPaymentMode ->
                (request.paymentMode as UpiIntentPaymentMode).targetApp

            is PpeIntentPaymentMode ->
                PackageUtils.getPhonePePackageName(sdkContext)

            else -> null
        }
        val bundle = Bundle()
        bundle.putParcelable("data_factory", sdkContext)
        bundle.putSerializable("request", pgRequest)
        bundle.putString("openIntentWithApp", openIntentWithApp)
        // Unlike the request-code overload, the loader flag comes from showLoaderOnLaunch, which
        // defaults to true.
        bundle.putBoolean("show_loader_on_launch", showLoaderOnLaunch)
        val intent = Intent(activity, BelreBexActivity::class.java)
        intent.putExtras(bundle)
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        SdkLogger.i("PhonePeKt", "starting activity with activityResultLauncher", null)
        // The intent is handed to activityResultLauncher.launch instead of startActivityForResult,
        // which is why the passed Context need not be an Activity.
        activityResultLauncher.launch(intent)
    }

    @MerchantAPI
    @JvmStatic
    @Throws(JSONException::class)
    fun startCheckoutPage(
        activity: Activity,
        token: String,
        orderId: String,
        requestCode: Int
    ) {
        // A pay-page request is built from orderId and token, in that constructor order.
        // PayPagePaymentMode matches neither intent branch of startTransaction, so both
        // checkoutType and openIntentWithApp end up null.
        startTransaction(
            activity,
            TransactionRequest(
                orderId,
                token,
                PayPagePaymentMode
            ),
            requestCode
        )
    }

    @MerchantAPI
    @JvmStatic
    @Throws(JSONException::class)
    fun startCheckoutPage(
        activity: Context,
        token: String,
        orderId: String,
        activityResultLauncher: ActivityLauncher,
    ) {
        // This builds the same pay-page request and sends it through the launcher overload, with
        // its default showLoaderOnLaunch of true.
        startTransaction(
            activity,
            TransactionRequest(
                orderId,
                token,
                PayPagePaymentMode
            ),
            activityResultLauncher
        )
    }

    @MerchantAPI
    @JvmStatic
    fun startTransaction(activity: Activity, request: PrimitiveTransactionRequest, requestCode: Int) {
        SdkLogger.i(
            "PhonePeKt",
            "starting transaction with order id = " + request.orderId + " and targetAppPackageName = " + request.targetAppPackageName,
            null
        )
        val sdkContext = PhonePeHelper.requireSdkContext()
        val token = request.token
        PhonePeHelper.requireSdkContext().put(token, "KEY_PRIMER_TOKEN")
        // The token is saved and the detached event sync is launched, as in the other overloads,
        // before the start is logged.
        CoroutineScope(Dispatchers.IO).launch { Dispatcher.sync().syncEvents() }
        // Logging and intent building are delegated to PrimitiveTransaction. This overload always
        // passes true as the fourth createIntent argument, while the launcher overload passes
        // showLoaderOnLaunch.
        PrimitiveTransaction.logTransactionStart(sdkContext, request)
        val intent = PrimitiveTransaction.createIntent(activity, sdkContext, request, true)
        SdkLogger.i("PhonePeKt", "starting activity with $requestCode request code", null)
        activity.startActivityForResult(intent, requestCode)
    }

    @MerchantAPI
    @JvmStatic
    fun startTransaction(
        activity: Context,
        request: PrimitiveTransactionRequest,
        activityResultLauncher: ActivityLauncher,
        showLoaderOnLaunch: Boolean = true
    ) {
        SdkLogger.i(
            "PhonePeKt",
            "starting transaction with order id = " + request.orderId + " and targetAppPackageName = " + request.targetAppPackageName,
            null
        )
        val sdkContext = PhonePeHelper.requireSdkContext()
        val token = request.token
        PhonePeHelper.requireSdkContext().put(token, "KEY_PRIMER_TOKEN")
        CoroutineScope(Dispatchers.IO).launch { Dispatcher.sync().syncEvents() }
        PrimitiveTransaction.logTransactionStart(sdkContext, request)
        val intent = PrimitiveTransaction.createIntent(activity, sdkContext, request, showLoaderOnLaunch)
        SdkLogger.i("PhonePeKt", "starting activity with activityResultLauncher", null)
        activityResultLauncher.launch(intent)
    }

    @MerchantAPI
    @JvmStatic
    fun validateUser(phoneNumber: String, callback: UserValidityCallback) {
        // The number stays out of the analytics event; only its hash leaves, in the request below.
        val extras = emptyMap<String, String>()
        val eventData = mutableMapOf("sdkApiName" to "VALIDATE_USER")
        if (extras.isNotEmpty()) {
            eventData.putAll(extras)
        }
        try {
            val analyticsManager = PhonePeHelper.requireSdkContext().getService(AnalyticsManager::class.java)
            val event = analyticsManager.createEvent("SDK_API_CALLED")
            for ((key, value) in eventData) {
                event.put(value, key)
            }
            analyticsManager.sendEvent(event)
        } catch (e: Exception) {
            // analytics failures are ignored
        }
        // A test environment gets the valid status at once, without hashing or sending anything.
        if (PhonePeHelper.isTestEnvironment(PhonePeHelper.requireSdkContext())) {
            sendValidateUserResult(UserValidityStatus.getValidityStatus(true), callback)
            return
        }

        try {
            val sdkContext = PhonePeHelper.requireSdkContext()
            val requestContext = PhonePeHelper.requireSdkContext()
            // SHA-256 is taken over the UTF-8 bytes of the number exactly as given, with no
            // trimming or normalising. A number with a space or a leading plus therefore hashes
            // differently from its bare digits.
            val digest = MessageDigest.getInstance("SHA-256").digest(phoneNumber.toByteArray(StandardCharsets.UTF_8))
            val hexString = StringBuilder()
            for (aHash in digest) {
                // Each signed byte is masked to 0..255 and written as lowercase hex, with a
                // leading zero added for one-digit values. Byte 10 gives "0a" and byte -1 gives
                // "ff", so the 32-byte digest becomes 64 characters.
                val hex = Integer.toHexString(0xff and aHash.toInt())
                if (hex.length == 1) hexString.append('0')
                hexString.append(hex)
            }
            // Only the hex hash goes into the request. fromReply turns the reply into a status
            // string, which is then reported.
            PhonePeHelper.sendCommStarted(
                sdkContext,
                PhoneNumberValidityRequest(requestContext, hexString.toString())
            ) { result ->
                sendValidateUserResult(UserValidityStatus.fromReply(result), callback)
            }
        } catch (e: Exception) {
            // Any exception while hashing or sending records SDK_ERROR, with a null message stored
            // as "", and reports the invalid status.
            val errorData = mutableMapOf("error" to (e.message ?: ""))
            try {
                val analyticsManager = PhonePeHelper.requireSdkContext().getService(AnalyticsManager::class.java)
                val event = analyticsManager.createEvent("SDK_ERROR")
                for ((key, value) in errorData) {
                    event.put(value, key)
                }
                analyticsManager.sendEvent(event)
            } catch (e2: Exception) {
                // analytics failures are ignored
            }
            sendValidateUserResult(UserValidityStatus.getValidityStatus(false), callback)
        }
    }

    private fun sendValidateUserResult(result: String, callback: UserValidityCallback) {
        // The result string is recorded before the callback runs. A throwing callback is not
        // caught here.
        val eventData = mapOf("result" to result)
        try {
            val analyticsManager = PhonePeHelper.requireSdkContext().getService(AnalyticsManager::class.java)
            val event = analyticsManager.createEvent("VALIDATE_USER_SDK_RESULT_SENT")
            for ((key, value) in eventData) {
                event.put(value, key)
            }
            analyticsManager.sendEvent(event)
        } catch (e: Exception) {
            // analytics failures are ignored
        }
        callback.onResponse(result)
    }

    @MerchantAPI
    @JvmStatic
    fun validateCardDetails(
        newCardPaymentMode: NewCardPaymentMode,
        callback: CardValidationCallback,
        scope: LifecycleCoroutineScope
    ) {
        SdkLogger.i("PhonePeKt", "Validating card details for new card payment mode: " + newCardPaymentMode, null)
        val eventData = mutableMapOf("sdkApiName" to "VALIDATE_CARD_DETAILS")
        try {
            val analyticsManager = PhonePeHelper.requireSdkContext().getService(AnalyticsManager::class.java)
            val event = analyticsManager.createEvent("SDK_API_CALLED")
            for ((key, value) in eventData) {
                event.put(value, key)
            }
            analyticsManager.sendEvent(event)
        } catch (e: Exception) {
            // analytics failures are ignored
        }
        // The external-validation flag is set on the shared context before the job starts, so it
        // is already present when CardValidator runs. Nothing here resets it afterwards.
        PhonePeHelper.requireSdkContext().put(true, "isExternalCardValidation")
        // The context is captured outside the coroutine, so the job uses the instance that is
        // current at call time.
        val sdkContext = PhonePeHelper.requireSdkContext()
        // Validation runs on IO inside the caller's lifecycle scope, so the job is cancelled along
        // with that scope. The method returns immediately, and the third CardValidator argument is
        // always true.
        scope.launch(Dispatchers.IO) {
            CardValidator.validate(newCardPaymentMode, sdkContext, true, callback)
        }
    }
}
