package callbacks

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import kotlin.coroutines.Continuation
import lambdas.SuspendBlock
import preferences.PreferencesKey
import state.PreferenceMap

/**
 * Kind 0: gives the instruments result to the merchant's provider, if one is set. Kind 1: sets
 * key to value in the preferences it is given.
 */
class SuspendCallback private constructor(val kind: Int, val first: Any?, val second: Any?, val third: Any?) : SuspendBlock() {
    /**
     * The continuation argument is dropped; only the three values are kept.
     */
    constructor(code: InstrumentsResultCode?, list: List<*>?, message: String?, unused: Continuation<Any?>?) : this(0, code, list, message)

    constructor(key: PreferencesKey?, value: Long?, unused: Continuation<Any?>?) : this(1, key, value, null)

    @Suppress("UNCHECKED_CAST")
    override suspend fun run(arg: Any?): Any? {
        // Kind 1 casts arg to PreferenceMap, so any other arg throws ClassCastException.
        if (kind == 0) {
            // If no provider is set, the result is dropped.
            PhonePeUserAccount.userAccountProvider?.onInstrumentsReady(first as InstrumentsResultCode, second as List<Instrument>?, third as String?)
        } else {
            (arg as PreferenceMap).set(first as PreferencesKey, second)
        }
        return Unit
    }
}
