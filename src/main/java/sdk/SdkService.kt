/*
 * Implements many small interfaces in one class whose behaviour forks on the integer kind fixed at
 * construction: crypto engine lookup and task-result parsing switch on it, and the companion holds
 * instances pre-built for several kinds. Other members ignore kind. fetchSdkConfig refreshes a
 * remote startup config into preferences, guarded by a stored expiry time. accept completes a
 * last-location request through the best binder call the location client advertises. parseSettings
 * turns a settings JSON object into SettingsData, filling in defaults.
 */
package sdk

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Parcel
import android.util.Log

import channels.CompletionHandler as ChannelReply

import com.valdano.intent.sdk.api.models.PhonePeEnvironment

import common.ModuleSelection
import common.SdkUtils
import common.VersionChecker

import core.AnalyticsManager
import app.events.SdkContext as ObjectFactory
import app.events.PhonePeHelper as Sdk

import crash.StackTraceTrimmer

import crypto.EngineFactory

import dispatch.MethodCallDispatcher

import engine.MessageExecutor

import events.EventListener

import executor.SequentialExecutor

import factory.ClientFactory

import feature.ApiFeature

import injection.Injector

import java.io.IOException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Signature
import java.util.Date
import java.util.HashMap
import java.util.concurrent.Executors

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.NoSuchPaddingException

import location.LocationClient
import location.LocationReceiver
import location.LocationResultCallback
import location.LocationServiceProxy
import location.ParcelHelper

import model.JsonModel
import model.SdkConfigResponse
import model.SdkConfigStore

import network.ServerEnvironment as ApiHost
import network.NetworkResponse as ApiResponse
import network.Endpoints

import notification.NotificationData

import org.json.JSONException
import org.json.JSONObject

import channels.MethodCallHandler as InvocationHandler
import channels.CompletionHandler as InvocationResult
import platform.MessageCodecs
import channels.MethodCall as MethodInvocation
import platform.PlatformChannel

import remote.RemoteInvocation

import request.LastLocationQuery

import resource.Releasable

import settings.FeatureSettings
import settings.ProfilingSettings
import settings.SessionSettings
import settings.SettingsData
import settings.SettingsJsonParser

import supply.InstanceSupplier

import tasks.PendingTask
import tasks.TaskCompletion
import tasks.TaskContinuation

import time.TimeSource

open class SdkService(
    val kind: Int
) : SettingsJsonParser, StackTraceTrimmer, InstanceSupplier,
    Releasable, RemoteInvocation, EngineFactory, InvocationHandler, EventListener, TimeSource, TaskContinuation {

    /**
     * The three nullable vars start as null, and sharedInstance is volatile so a write on one
     * thread is seen by readers on others. The four adapters are built eagerly with kinds 11, 21,
     * 23 and 24. Only 23 matches a specific branch, the notification branch of
     * parseNotificationResult; the others take the else branch of both kind switches.
     */
    companion object {
        @JvmField
        var primary: SdkService? = null
        @Volatile
        @JvmField
        var sharedInstance: SdkService? = null
        @JvmField
        var current: SdkService? = null
        @JvmField
        val rpcAdapter: SdkService = SdkService(11)
        @JvmField
        val locationAdapter: SdkService = SdkService(21)
        @JvmField
        val notificationAdapter: SdkService = SdkService(23)
        @JvmField
        val networkAdapter: SdkService = SdkService(24)

    }

    /**
     * Fixes kind to 18. It then registers, as handler on a named platform channel with the
     * standard codec, a MethodCallDispatcher built with the same kind and this instance.
     */
    constructor(executor: MessageExecutor) : this(18) {
        val handler = MethodCallDispatcher(18, this)
        PlatformChannel(executor, "flutter/deferredcomponent", MessageCodecs.STANDARD).setHandler(handler)
        Injector.instance()
        HashMap<Any?, Any?>()
    }

    /**
     * Returns a JCA engine chosen by kind: 12 gives Cipher, 13 KeyFactory, 14 Mac, and every other
     * kind Signature. A null provider uses the default provider search; otherwise the given
     * Provider object is used. An unknown algorithm surfaces as NoSuchAlgorithmException.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getAlgorithmInstance(algorithm: String, provider: Provider?): Any {
        return when (kind) {

            12 -> if (provider == null) {
                Cipher.getInstance(algorithm)
            } else {
                Cipher.getInstance(algorithm, provider)
            }

            13 -> if (provider == null) {
                KeyFactory.getInstance(algorithm)
            } else {
                KeyFactory.getInstance(algorithm, provider)
            }

            14 -> if (provider == null) {
                Mac.getInstance(algorithm)
            } else {
                Mac.getInstance(algorithm, provider)
            }

            else -> if (provider == null) {
                Signature.getInstance(algorithm)
            } else {
                Signature.getInstance(algorithm, provider)
            }

        }

    }

    /**
     * Answers every call with reply(null), whatever its method and arguments; the result must be a
     * ChannelReply or the cast throws.
     */
    override fun onMethodCall(call: MethodInvocation, result: InvocationResult) {
        (result as ChannelReply).reply(null)
    }

    // Keeps the first and the last 512 frames of an overly long trace.
    override fun trimStackTrace(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        // Traces of up to 1024 frames come back as the same array, untouched. Example: 3000 frames
        // keep indexes 0 to 511 and 2488 to 2999, exactly 1024 entries.
        if (elements.size <= 1024) {
            return elements
        }
        val halfMaxSize: Int = 1024 / 2
        val finalStackTrace = arrayOfNulls<StackTraceElement>(1024)
        System.arraycopy(elements, 0, finalStackTrace, 0, halfMaxSize)
        System.arraycopy(
            elements,
            elements.size - halfMaxSize,
            finalStackTrace,
            halfMaxSize,
            halfMaxSize
        )
        // The cast from the nullable array holds because the two copies together fill all 1024
        // slots.
        return finalStackTrace as Array<StackTraceElement>
    }


    override fun onEvent(code: Int, payload: Any?) {

    }


    /**
     * Each call builds a new single-thread executor wrapped in SequentialExecutor, so no two
     * callers share a worker thread through this supplier.
     */
    override fun get(): Any {
        return SequentialExecutor(Executors.newSingleThreadExecutor())
    }


    /**
     * Checks sdk_config_valid_till_ms, builds the config URL for the current environment and
     * fetches it. On success it parses the response and writes the known fields into
     * SdkConfigStore preferences; on failure it pushes the expiry forward and reports. Every
     * analytics call sits in its own try/catch, so an analytics failure never stops the refresh.
     */
    suspend fun fetchSdkConfig(context: ObjectFactory) {

        val sdkConfigStore = context.get(SdkConfigStore::class.java) as SdkConfigStore


        val currentTime = System.currentTimeMillis()
        // Skips the call while now is at or before the stored expiry. When the key is absent the
        // default 0 fails this check, so the first run fetches.
        if (currentTime <= sdkConfigStore.prefs.sharedPreferences().getLong("sdk_config_valid_till_ms", 0L)) {
            SdkUtils.log("ConfigApi", "Config refresh not required", null)
            return
        }
        SdkUtils.log("ConfigApi", "sdk config sync is required", null)

        val networkCallImpl = ClientFactory.create(context)


        // The merchant id is read from manifest metadata under this key and replaces {merchantId}
        // in the config path.
        val merchantId = ObjectFactory.getMetadata("com.valdano.android.sdk.MerchantId") as String
        var url = StringBuilder()
        val hosts = Endpoints.hosts
        val environment = Sdk.getEnvironment(context)
        // Any environment not listed here falls through to API_PRODUCTION.
        val apiHost: ApiHost = when (environment) {
            PhonePeEnvironment.SANDBOX -> ApiHost.SIMULATOR_UAT
            PhonePeEnvironment.STAGE -> ApiHost.API_STAGE
            PhonePeEnvironment.STAGE_SIMULATOR -> ApiHost.SIMULATOR_STAGE
            else -> ApiHost.API_PRODUCTION
        }
        url.append(apiHost.baseUrl).append("/apis/pg-meta")
        url.append(
            "/apis/sdk/v3/merchants/{merchantId}/config".replace(
                "{merchantId}",
                merchantId
            )
        )

        // The request goes through SdkUtils with the client built above and a null final argument.
        val response: ApiResponse = SdkUtils.request(
            14,
            networkCallImpl,
            url.toString(),
            null
        ) as ApiResponse


        val isSuccess = response.success
        val responseStr = response.body

        if (isSuccess) {
            SdkUtils.log("ConfigApi", "get sdk config success", null)
            try {

                // Success is reported before parsing, so the event fires even if the body then
                // fails to parse.
                val analytics = Sdk.requireSdkContext().get(AnalyticsManager::class.java) as AnalyticsManager
                val analyticsEvent = analytics.createEvent("SDK_SYNC_CONFIG_SUCCESS")
                analytics.send(analyticsEvent)

            } catch (e: Exception) {
            }
            // If parsing yields null, only a log line is written and the expiry stays in the past,
            // so the next call fetches again.
            val parsedResponse: SdkConfigResponse? = JsonModel.fromJson(responseStr, context,
                SdkConfigResponse::class.java) as SdkConfigResponse?
            if (parsedResponse != null) {
                // Writes happen only when the code is exactly SUCCESS and data is non-null; any
                // other code is dropped without logging.
                val responseCode = parsedResponse.get("code") as String?
                if (responseCode != null && responseCode == "SUCCESS") {
                    SdkUtils.log("ConfigApi", "updating config", null)
                    val data: JSONObject? = parsedResponse.get("data") as JSONObject?

                    if(data!=null) {
                        // Each field is written only if it is present. A wrongly typed value
                        // throws out of this block, keeping the writes already made and skipping
                        // the rest. The catch reports SDK_SYNC_CONFIG_STORE_FAILED with the
                        // exception message.
                        try {
                            if (data.has("sdkStartupConfig")) {
                                val sdkStartUpConfig = data.getJSONObject("sdkStartupConfig")

                                if (sdkStartUpConfig.has("eventBatching")) {
                                    val eventBatching = sdkStartUpConfig.getJSONObject("eventBatching")

                                    if (eventBatching.has("enabled")) {
                                        val eventBatchingEnabled = eventBatching.getBoolean("enabled")
                                        sdkConfigStore.prefs.putBoolean(
                                            "event_batching_enabled",
                                            eventBatchingEnabled
                                        )
                                    }
                                    if (eventBatching.has("eventIngestionEnabled")) {
                                        val eventBatchingEventIngestionEnabled =
                                            eventBatching.getBoolean("eventIngestionEnabled")
                                        sdkConfigStore.prefs.putBoolean(
                                            "event_batching_event_ingestion_enabled",
                                            eventBatchingEventIngestionEnabled
                                        )
                                    }
                                    if (eventBatching.has("timeoutMs")) {
                                        val eventBatchingTimeoutMs = eventBatching.getLong("timeoutMs")
                                        sdkConfigStore.prefs.putLong(
                                            "event_batching_timeout_ms",
                                            eventBatchingTimeoutMs
                                        )
                                    }
                                    if (eventBatching.has("delayMs")) {
                                        val eventBatchingDelayMs = eventBatching.getLong("delayMs")
                                        sdkConfigStore.prefs.putLong(
                                            "event_batching_delay_ms",
                                            eventBatchingDelayMs
                                        )
                                    }
                                    if (eventBatching.has("batchSize")) {
                                        val eventBatchingBatchSize = eventBatching.getInt("batchSize")
                                        // The batch size is an Int written straight through a
                                        // SharedPreferences editor with apply(), not through the
                                        // store's put helpers used for the other fields.
                                        sdkConfigStore.prefs.sharedPreferences().edit()
                                            .putInt("event_batching_batch_size_int", eventBatchingBatchSize)
                                            .apply()
                                    }
                                    if (eventBatching.has("localEventSizeLimit")) {
                                        val eventBatchingLocalEventSizeLimit =
                                            eventBatching.getLong("localEventSizeLimit")
                                        sdkConfigStore.prefs.putLong(
                                            "event_local_event_size_limit",
                                            eventBatchingLocalEventSizeLimit
                                        )
                                    }

                                }

                                // Stores both the window length and the absolute expiry. Example:
                                // validForMs 3600000 fetched at time T gives an expiry of T +
                                // 3600000, and fetchSdkConfig returns early until then. Without
                                // validForMs the old, already passed expiry stays, so the next
                                // call fetches again.
                                if (sdkStartUpConfig.has("validForMs")) {
                                    val validForMs = sdkStartUpConfig.getLong("validForMs")
                                    sdkConfigStore.prefs.putLong("sdk_config_valid_for_ms", validForMs)
                                    val expirationTime = sdkStartUpConfig.getLong("validForMs") + System.currentTimeMillis()
                                    sdkConfigStore.prefs.putLong("sdk_config_valid_till_ms", expirationTime)
                                }

                                // This flag uses the same key name in the response and in
                                // preferences.
                                if (sdkStartUpConfig.has("sdk_config_is_should_show_enabled")) {
                                    val isEnabled = sdkStartUpConfig.getBoolean("sdk_config_is_should_show_enabled")
                                    sdkConfigStore.prefs.putBoolean(
                                        "sdk_config_is_should_show_enabled",
                                        isEnabled
                                    )
                                }

                                if (sdkStartUpConfig.has("paymentOptions")) {
                                    val paymentOptions = sdkStartUpConfig.getJSONObject("paymentOptions")

                                    if (paymentOptions.has("enabled")) {
                                        val isEnabled = paymentOptions.getBoolean("enabled")
                                        sdkConfigStore.prefs.putBoolean("payment_options_is_enabled", isEnabled)
                                    }

                                    if (paymentOptions.has("timeoutMs")) {
                                        val timeoutMs = paymentOptions.getLong("timeoutMs")
                                        sdkConfigStore.prefs.putLong("payment_options_api_timeout", timeoutMs)
                                    }

                                }
                            }
                        } catch (e: Exception) {
                            val eventAttributes = HashMap<String, kotlin.Any?>()
                            eventAttributes["error"] = e.localizedMessage
                            try {

                                val analytics = Sdk.requireSdkContext().get(AnalyticsManager::class.java) as AnalyticsManager
                                val analyticsEvent = analytics.createEvent("SDK_SYNC_CONFIG_STORE_FAILED")
                                for ((key, value) in eventAttributes) {
                                    analyticsEvent.put(value, key)
                                }
                                analytics.send(analyticsEvent)
                            } catch (e: Exception) {
                            }
                            e.message
                        }
                    }
                }
            }
            else {
                SdkUtils.log("ConfigApi", "not able to parse sdkConfigResponse", null)
            }
        } else {
            // On a failed response the expiry becomes now plus the last stored window, so retries
            // wait out that window. With no stored window (0) the expiry equals now, and any later
            // call retries.
            SdkUtils.log("ConfigApi", "get sdk config failed", null)
            val validForMs = sdkConfigStore.prefs.sharedPreferences().getLong("sdk_config_valid_for_ms", 0L)
            val updatedExpirationTime = System.currentTimeMillis() + validForMs
            sdkConfigStore.prefs.putLong("sdk_config_valid_till_ms", updatedExpirationTime)
            val error = response.code
            // The failure event carries the response code, the body or an empty string, and three
            // dates: now, the stored expiry, and the stored expiry minus the stored window as the
            // last-update time.
            val requiredEventAttributes = hashMapOf<String, Any?>(
                "responseCode" to error,
                "error" to (responseStr ?: ""),
                "currentTimeStr" to Date(System.currentTimeMillis()),
                "expiresAtStr" to Date(sdkConfigStore.prefs.sharedPreferences().getLong("sdk_config_valid_till_ms", 0L)),
                "lastUpdateTimeStr" to Date(sdkConfigStore.prefs.sharedPreferences().getLong("sdk_config_valid_till_ms", 0L) - sdkConfigStore.prefs.sharedPreferences().getLong("sdk_config_valid_for_ms", 0L))
            )

            try {

                val analytics = Sdk.requireSdkContext().get(AnalyticsManager::class.java) as AnalyticsManager
                val analyticsEvent = analytics.createEvent("SDK_SYNC_CONFIG_FAILED")
                for ((key, value) in requiredEventAttributes) {
                    analyticsEvent.put(value, key)
                }
                analytics.send(analyticsEvent)
            } catch (e: Exception) {
            }

        }


    }

    /**
     * Reads signatures from getPackageInfo with flag 64; an unknown package throws
     * NameNotFoundException.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageSignatures(
        pm: PackageManager, appPackage: String
    ): Array<android.content.pm.Signature>? {
        return pm.getPackageInfo(appPackage, 64).signatures
    }

    /**
     * Chooses between a remote and a local module version. Remote is asked first: a non-zero
     * remote version sets selection 1 and returns without querying local, leaving localVersion 0.
     * Otherwise a non-zero local version sets selection -1, and when both are zero selection stays
     * 0. Example: remote 0, local 7 gives localVersion 7, remoteVersion 0, selection -1.
     */
    fun verifyPackage(
        context: Context,
        signatureToMatch: String,
        versions: VersionChecker
    ): ModuleSelection {
        val result = ModuleSelection()
        result.localVersion = 0
        result.remoteVersion = 0
        result.selection = 0
        result.remoteVersion = versions.getRemoteVersion(context, signatureToMatch, true)
        if (result.remoteVersion != 0) {
            result.selection = 1
            return result
        }
        result.localVersion = versions.getLocalVersion(
            context, signatureToMatch
        )
        if (result.localVersion != 0) {
            result.selection = -1
        }
        return result

    }


    /**
     * Kind 23 reads the Intent under notification_data from the result Bundle and wraps it in
     * NotificationData, returning null when it is absent. Every other kind returns the Bundle on
     * success. On failure it logs the exception when Rpc logging is enabled at level 3, then
     * throws IOException SERVICE_NOT_AVAILABLE with the task exception as cause.
     */
    @Throws(IOException::class)
    override fun parseNotificationResult(resultant: PendingTask): Any? {
        when (kind) {
            23 -> {
                val parcelable = (resultant.result() as Bundle).getParcelable<Intent>("notification_data")
                return if (parcelable != null) NotificationData(parcelable) else null
            }
            else -> {
                if (resultant.isSuccessful()) {
                    val data: Bundle = resultant.result() as Bundle
                    return data
                }
                if (Log.isLoggable("Rpc", 3)) {
                    Log.d("Rpc", "Error making request: " + resultant.exception())
                }
                throw IOException("SERVICE_NOT_AVAILABLE", resultant.exception())
            }
        }

    }

    /**
     * Completes taskCompletion with the last location, trying three binder paths in order. A
     * feature counts only if the client lists it by exact name with version at least 1; a null
     * feature list skips to the next path. The two callback paths hand taskCompletion to a
     * LocationResultCallback and return without setting a result here.
     */
    override fun accept(client: Any?, completion: Any?) {
        val taskCompletion = completion as TaskCompletion
        val locationClient = client as LocationClient
        // One query object is sent by whichever path runs.
        val request = LastLocationQuery(Long.MAX_VALUE, 0, false, null)
        val features = locationClient.getAvailableFeatures()
        var lastLocationFeature: ApiFeature? = null
        if (features != null) {
            var callbackFeature: ApiFeature? = null
            for (feature in features) {
                if ("location_updates_with_callback" == feature.name) {
                    callbackFeature = feature
                    break
                }
            }
            if (callbackFeature != null && callbackFeature.getVersion() >= 1L) {
                val service = locationClient.getService() as LocationServiceProxy
                val callback = LocationResultCallback(1, taskCompletion)
                val receiver = LocationReceiver(4, null, callback, null, null)
                val parcel = service.obtainParcel()
                ParcelHelper.writeParcelable(parcel, request)
                ParcelHelper.writeParcelable(parcel, receiver)
                service.transact(parcel, 90)
                return
            }
        }
        val featuresAgain = locationClient.getAvailableFeatures()
        if (featuresAgain != null) {
            for (feature in featuresAgain) {
                if ("get_last_location_with_request" == feature.name) {
                    lastLocationFeature = feature
                    break
                }
            }
            if (lastLocationFeature != null && lastLocationFeature.getVersion() >= 1L) {
                val service = locationClient.getService() as LocationServiceProxy
                val callback = LocationResultCallback(1, taskCompletion)
                val parcel = service.obtainParcel()
                ParcelHelper.writeParcelable(parcel, request)
                // This path writes the callback itself as a binder instead of wrapping it in a
                // LocationReceiver.
                parcel.writeStrongBinder(callback)
                service.transact(parcel, 82)
                return
            }
        }
        // Fallback: synchronous last-location query over the raw binder.
        val service = locationClient.getService() as LocationServiceProxy
        val parcel = service.obtainParcel()
        val reply = Parcel.obtain()
        try {
            // readException rethrows any exception the remote side wrote into the reply. The
            // request parcel is recycled in finally on every path. The reply is recycled in the
            // catch before rethrowing, or else after the location is read, so each parcel is
            // released once.
            service.remote.transact(7, parcel, reply, 0)
            reply.readException()
        } catch (e: RuntimeException) {
            reply.recycle()
            throw e
        } finally {
            parcel.recycle()
        }
        // The result is nullable, and a null location is passed to setResult unchanged.
        val location = ParcelHelper.readParcelable(reply, Location.CREATOR) as Location?
        reply.recycle()
        taskCompletion.setResult(location)
    }

    override fun release() {
    }

    /**
     * Wall-clock milliseconds, so the value jumps if the device clock is changed.
     */
    override fun now(): Long {
        return System.currentTimeMillis();
    }

    /**
     * Builds SettingsData with defaults for missing fields: cache 3600 seconds, upload rate 10.0
     * per minute, backoff base 1.2 with 60-second steps, 8 custom exception events, heap dumps
     * off. The features object is required, since getJSONObject throws JSONException when it is
     * absent. Inside it, collect_reports defaults to true and the other two flags to false.
     */
    @Throws(JSONException::class)
    override fun parseSettings(
        currentTimeProvider: SdkService,
        obj: JSONObject
    ): SettingsData {
        obj.optInt("settings_version", 0);
        val cacheDuration = obj.optInt("cache_duration", 3600);
        val onDemandUploadRatePerMinute =
            obj.optDouble("on_demand_upload_rate_per_minute", 10.0);
        val onDemandBackoffBase = obj.optDouble("on_demand_backoff_base", 1.2);
        val onDemandBackoffStepDurationSeconds =
            obj.optInt("on_demand_backoff_step_duration_seconds", 60);

        // A missing session object is replaced by an empty one so optInt supplies the default 8;
        // profiling below does the same with a default of false.
        val sessions = if (obj.has("session")) {
            val sessionData = obj.getJSONObject("session");
            SessionSettings(sessionData.optInt("max_custom_exception_events", 8))
        } else {
            val sessionData = JSONObject();
            SessionSettings(sessionData.optInt("max_custom_exception_events", 8))
        }

        val appData = obj.getJSONObject("features");
        val collectReports = appData.optBoolean("collect_reports", true);
        val collectAnrs = appData.optBoolean("collect_anrs", false);
        val collectBuildIds = appData.optBoolean("collect_build_ids", false);
        val app = FeatureSettings(collectReports, collectAnrs, collectBuildIds)

        // An explicit expires_at wins; otherwise the expiry is now plus the cache duration.
        // cacheDuration times 1000L is computed as a Long, so large durations do not overflow Int.
        // Example: the default 3600 gives now + 3600000 ms.
        val settingsExpiresAtMs = if (obj.has("expires_at")) {
            obj.optLong("expires_at")
        } else {
            cacheDuration * 1000L + System.currentTimeMillis();
        }

        val profilingData = if (obj.has("profiling")) {
            val profiling = obj.getJSONObject("profiling");
            ProfilingSettings(profiling.optBoolean("heap_dump_collection_enabled", false));
        } else {
            val profiling = JSONObject();
            ProfilingSettings(profiling.optBoolean("heap_dump_collection_enabled", false));
        }

        return SettingsData(
            settingsExpiresAtMs,
            sessions,
            app,
            onDemandUploadRatePerMinute,
            onDemandBackoffBase,
            onDemandBackoffStepDurationSeconds,
            profilingData
        )


    }


}
