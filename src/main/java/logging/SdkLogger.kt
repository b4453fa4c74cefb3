/*
 * Logging entry point of the SDK: every call goes through one swappable LogSink, so replacing it
 * at init silences or restores all output, and a transaction start also records an event.
 */
package logging

import android.util.Log
import app.events.EventBatchingStrategy
import app.events.SdkContext
import com.valdano.intent.sdk.api.CheckoutType
import log.LogSink
import model.PgVersion

/** The SDK's logger; init swaps the sink to honour the merchant's logging switch. */
object SdkLogger {
    /**
     * JvmField exposes this as a plain static field, so Java callers can read or assign the sink
     * directly.
     */
    @JvmField
    var logSink: LogSink = LogSink(false)

    @JvmStatic
    fun i(tag: String, message: String, error: Throwable?) = logSink.write(Log.INFO, tag, message, error)

    @JvmStatic
    fun log(tag: String, message: String, error: Throwable?) = logSink.write(Log.DEBUG, tag, message, error)

    /** Keeps the order id for the events of this transaction and records that it started. */
    @JvmStatic
    fun logTransactionStart(
        context: SdkContext,
        orderId: String,
        targetApp: String?,
        paymentModeType: String,
        request: String,
        pgVersion: PgVersion,
        checkoutType: CheckoutType?
    ) {
        // Stored before the try, so the order id stays on the context even when recording the
        // event fails.
        context.put(orderId, "merchantOrderId")
        i("TransactionStart", "starting $request with $pgVersion, target app = $targetApp, checkout = $checkoutType", null)
        try {
            val batching = context.get(EventBatchingStrategy::class.java)
            val event = batching.createEvent("TRANSACTION_STARTED")
            event.put(paymentModeType, "paymentMode")
            event.put(pgVersion.name, "pgVersion")
            targetApp?.let { event.put(it, "targetApp") }
            checkoutType?.let { event.put(it.name, "checkoutType") }
            batching.saveEvent(event)
        } catch (e: Exception) {
            // Event failures are logged at debug level and swallowed, so a transaction start never
            // throws from here.
            log("TransactionStart", "could not record the transaction start", e)
        }
    }
}
