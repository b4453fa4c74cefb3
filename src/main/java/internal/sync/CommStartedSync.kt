package internal.sync

import androidx.fragment.app.m_2
import app.events.SdkContext
import runtime.BridgeCallback

/**
 * Checks the payment app's signature, binds its merchant service and sends the request; the reply
 * (or a failure JSON) reaches callback once.
 */
suspend fun commStartedSync(sdk: SdkContext, request: m_2, callback: (Any?) -> Unit) {
    val listener = object : BridgeCallback<Unit>(1) {
        override fun invoke(p: Any?) = callback(p)
    }
    InstrumentsCallbackContinuation(sdk, request, listener, null).invokeSuspend(Unit)
}
