package app.network

import app.events.PhonePeHelper
import app.events.SdkContext
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import common.SdkUtils
import factory.ClientFactory
import network.Endpoints
import network.NetworkResponse
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

/** The SDK's own API calls that are not part of a payment: event ingestion and card checks. */
object SdkApiService {
    /** Why the last card check failed; read by the caller after a false result. */
    @JvmField
    var validationErrorReason: String? = null

    @JvmField
    val eventIngestion = EventIngestion()

    @JvmField
    val cardValidator = CardValidator()

    class EventIngestion {
        /** Posts one batch of serialized events; the result is logged, the events are not kept. */
        suspend fun ingestEvents(context: SdkContext, token: String, events: Array<String>): NetworkResponse {
            // Blank entries are skipped. A non-blank entry that is not a JSON object throws here,
            // before anything is sent.
            val batch = JSONArray()
            for (event in events) {
                if (event.isNotBlank()) batch.put(JSONObject(event))
            }
            val headers = LinkedHashMap<String, String>()
            if (token.isNotEmpty()) {
                // With no token the request carries no Authorization header. Otherwise
                // PhonePeHelper.isOBearerAuth picks the scheme.
                headers["Authorization"] = (if (PhonePeHelper.isOBearerAuth(context)) "O-Bearer " else "Bearer ") + token
            }
            val url = Endpoints.buildUrl(context, "/apis/pg-meta", "/apis/sdk/v1/events")
            val body = JSONObject().put("events", batch).toString()
            val response = SdkUtils.post(ClientFactory.create(context), url, body, headers)
            SdkUtils.log("EventIng", "event batch of ${batch.length()} sent, success = ${response.success}", null)
            return response
        }
    }

    /** Local checks of new card details; the first failed check names the reason. */
    class CardValidator {
        fun validateCard(mode: NewCardPaymentMode, context: SdkContext): Boolean {
            val reason = failure(mode)
            // This is set on every call, so a pass clears the reason left by an earlier failure.
            validationErrorReason = reason
            return reason == null
        }

        private fun failure(mode: NewCardPaymentMode): String? {
            // Only spaces are removed, so dashes or other separators fail the digit check.
            val number = mode.cardNumber.replace(" ", "")
            if (number.length !in 12..19 || !number.all { it.isDigit() } || !luhn(number)) {
                return "Invalid card number"
            }
            if (mode.cvv.length !in 3..4 || !mode.cvv.all { it.isDigit() }) return "Invalid CVV"
            val month = mode.expiryMonth.toIntOrNull()
            var year = mode.expiryYear.toIntOrNull()
            if (month == null || month !in 1..12 || year == null) return "Invalid expiry date"
            // Two-digit years are read as 20xx: "27" becomes 2027.
            if (year < 100) year += 2000
            val now = Calendar.getInstance()
            // Months are counted from year zero, and Calendar.MONTH is 0-based, hence the +1.
            // March 2025 gives 2025*12+3 = 24303. A card that expires in the current month still
            // passes.
            val current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
            if (year * 12 + month < current) return "Card has expired"
            if (mode.cardHolderName.isBlank()) return "Invalid card holder name"
            return null
        }

        // Doubles every second digit from the right; the sum of all digits must end in 0.
        private fun luhn(number: String): Boolean {
            var sum = 0
            for ((i, c) in number.reversed().withIndex()) {
                var d = c - '0'
                if (i % 2 == 1) {
                    d *= 2
                    // Subtracting 9 is the same as adding the two digits: 8 doubled is 16, which
                    // counts as 7.
                    if (d > 9) d -= 9
                }
                sum += d
            }
            return sum % 10 == 0
        }
    }
}
