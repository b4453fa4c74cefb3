package network

import app.events.SdkContext
import internal.sync.InstrumentsApiCall

/** The saved-instruments API of the payment-app server. */
internal object GetInstrumentsApi {

    /**
     * The primer token is the mapping the server looks the user up by; the call itself reads the
     * factory and token PhonePeUserAccount keeps, which getUserInstruments has just set.
     */
    suspend fun getInstruments(objectFactory: SdkContext, primerToken: String): NetworkResponse =
        InstrumentsApiCall.fetch(primerToken) ?: NetworkResponse(-1, null, false)
}
