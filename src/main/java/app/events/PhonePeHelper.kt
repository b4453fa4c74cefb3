/*
 * Keeps one shared SDK context in instance. Every path through sdkInstance throws
 * PhonePeInitException until that field is set. The helpers read stored settings such as the
 * environment and the O-Bearer flag, and record analytics events through the EventBatchingStrategy
 * service. They also start the comm-started sync on an IO coroutine and query the package manager
 * for apps that handle UPI intents. The last check hashes the host app's signing certificate and
 * compares it against a fixed set of accepted hashes. Several helpers take an sdk argument yet
 * read their data from SdkContext's shared statics.
 */
package app.events

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Base64
import app.bridge.request.SdkRequest as SdkRequest
import sdk.SdkService
import com.valdano.intent.sdk.api.PhonePeInitException
import com.valdano.intent.sdk.api.UPIApplicationInfo
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.SDKType
import config.SignatureConfig
import config.UpiConstants
import internal.sync.commStartedSync
import java.security.MessageDigest
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import utils.PackageUtils

object PhonePeHelper {
    /**
     * Assigned from outside this object. The helpers below reach it through sdkInstance.
     */
    @JvmField
    var instance: SdkContext? = null

    init {
        val type = SDKType.NATIVE
    }

    val sdkInstance: SdkContext
        get() = instance ?: throw PhonePeInitException()

    // The one accessor every caller uses; throws until init has run.
    @JvmStatic
    fun requireSdkContext(): SdkContext = sdkInstance

    @JvmStatic
    fun getEnvironment(sdk: SdkContext): PhonePeEnvironment {
        // A missing value falls back to RELEASE. A stored value of another type fails the cast and
        // throws.
        val environment = SdkContext.getValue("merchantSdkEnv") as PhonePeEnvironment?
        return environment ?: PhonePeEnvironment.RELEASE
    }

    @JvmStatic
    suspend fun syncConfig() {
        // Every Exception is only logged, so callers never see a failure. This includes the
        // PhonePeInitException thrown when init has not run.
        try {
            Logger.log("PpeInternal", "syncing config", null)

            val sdk = sdkInstance
            Logger.log("APIHelperV2", "starting sync sdk config api call", null)

            SdkService.locationAdapter.fetchSdkConfig(sdk)
        } catch (e: Exception) {
            Logger.log("PpeInternal", "failure in sync config api", e)
        }
    }

    @JvmStatic
    fun sendCommStarted(sdk: SdkContext?, request: SdkRequest, callback: (Any?) -> Unit) {
        // With no sdk, an SDK_EXCEPTION event is recorded if possible. The callback then gets null
        // at once and no sync is launched.
        if (sdk == null) {
            try {
                val batchingStrategy = sdkInstance.getService(EventBatchingStrategy::class.java) as EventBatchingStrategy
                val event = batchingStrategy.createEvent("SDK_EXCEPTION")
                event.put("NULL_OBJECT_FACTORY", "sdkExceptionType")
                batchingStrategy.saveEvent(event)
            } catch (e: Exception) {}
            callback(null)
            return
        }

        // Failures while recording the event are swallowed so the sync below still starts.
        try {
            val batchingStrategy = sdkInstance.getService(EventBatchingStrategy::class.java) as EventBatchingStrategy
            val event = batchingStrategy.createEvent("APP_COMM_STARTED")
            event.put(request.body, "request")
            batchingStrategy.saveEvent(event)
        } catch (e: Exception) {}

        // Each call builds a new IO scope and returns at once. The callback goes to
        // commStartedSync, so any reply comes from that coroutine later.
        CoroutineScope(Dispatchers.IO).launch {
            commStartedSync(sdk, request, callback)
        }
    }

    /** sendCommStarted for callers that take the app's reply as text. */
    @JvmStatic
    fun callAppCommMethod(sdk: SdkContext?, request: SdkRequest, callback: (String?) -> Unit) =
        sendCommStarted(sdk, request) { callback(it?.toString()) }

    @JvmStatic
    fun isAppAvailable(sdk: SdkContext, packageName: String): Boolean {
        val intent = Intent()
        val data = Uri.parse("upi://pay")
        intent.setData(data)
        intent.setPackage(packageName)
        
        val packageList = PackageUtils.queryIntentActivities(sdk, intent)
        return !packageList.isNullOrEmpty()
    }

    @JvmStatic
    fun getUpiApplications(sdk: SdkContext): ArrayList<UPIApplicationInfo> {
        val intent = Intent()
        intent.setData(UpiConstants.upiUri)
        
        // The intent names no package, so every app that resolves the UPI URI is listed.
        val packageList = PackageUtils.queryIntentActivities(sdk, intent)
        val upiAppList = ArrayList<UPIApplicationInfo>()
        
        val context = SdkContext.appContext
        // If appContext or the query result is null, an empty list is returned. A package with
        // several matching activities is added once per activity.
        if (context != null && packageList != null) {
            val packageManager = context.getPackageManager()
            for (resolveInfo in packageList) {
                val activityInfo = resolveInfo.activityInfo
                val packageName = activityInfo.packageName
                val label = packageManager.getApplicationLabel(activityInfo.applicationInfo).toString()
                val version = PackageUtils.getVersionCode(sdk, packageName)
                upiAppList.add(UPIApplicationInfo(packageName, label, version))
            }
        }

        return upiAppList
    }

    /** Tokens go out under the "O-Bearer" scheme unless false is stored under "isOBearerAuth". */
    @JvmStatic
    fun isOBearerAuth(sdk: SdkContext): Boolean = SdkContext.getValue("isOBearerAuth") as Boolean? ?: true

    @JvmStatic
    fun isSignatureValid(sdk: SdkContext): Boolean {
        try {
            val packageName = PackageUtils.getPackageName(sdk)
            // API 28 and later read the first APK content signer from signingInfo; older versions
            // use the first entry of the deprecated signatures array.
            val signatureString = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val packageInfo = SdkContext.appContext!!
                    .getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                packageInfo.signingInfo!!.getApkContentsSigners()[0].toByteArray()
            } else {
                val packageInfo = SdkContext.appContext!!
                    .getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                @Suppress("DEPRECATION")
                packageInfo.signatures!![0].toByteArray()
            }

            // The first signer's bytes are SHA-1 hashed, then Base64-encoded without line breaks
            // to match the stored strings. Any exception returns false, such as a null context, an
            // unknown package or no signers.
            val md = MessageDigest.getInstance("SHA-1")
            md.update(signatureString)

            val digest = md.digest()
            val encodedDigest = Base64.encodeToString(digest, Base64.NO_WRAP)

            sdk.getService(SignatureConfig::class.java) as SignatureConfig
            // Compare against the accepted signing certificate hashes
            return encodedDigest == "0aYrwn6Wrr67g9zdoDq/ImCVAys=" || encodedDigest == "TlC27Rq6uUWXaL/A2RDdGlMWuX8=" ||
                   encodedDigest == "su9lJtCZUUoHLz+lpRyGVNv/paA=" || encodedDigest == "tnXmXKRRgFpqurI+dt7L6nrkogw="
        } catch (e: Exception) {
            return false
        }
    }

    @JvmStatic
    fun isTestEnvironment(sdk: SdkContext): Boolean {
        val env = getEnvironment(sdk)
        // Only SANDBOX and STAGE_SIMULATOR count as test. Every other environment, including the
        // RELEASE default, returns false.
        return when (env) {
            PhonePeEnvironment.SANDBOX,
            PhonePeEnvironment.STAGE_SIMULATOR -> true
            else -> false
        }
    }
}
