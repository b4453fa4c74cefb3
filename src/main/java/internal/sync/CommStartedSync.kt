package internal.sync

import app.bridge.request.SdkRequest
import app.events.SdkContext
import kotlin.jvm.internal.Lambda

/**
 * Checks the payment app's signature, binds its merchant service and sends the request; the reply
 * (or a failure JSON) reaches callback once.
 */
suspend fun commStartedSync(sdk: SdkContext, request: SdkRequest, callback: (Any?) -> Unit) {
    // Arity 1 matches the single reply argument that is passed on to callback.
    val listener = object : Lambda<Unit>(1), (Any?) -> Unit {
        override fun invoke(p: Any?) = callback(p)
    }
    // Runs the first step straight away on the caller, with Unit as its starting result.
    InstrumentsCallbackContinuation(sdk, request, listener, null).invokeSuspend(Unit)
}
