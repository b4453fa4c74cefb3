package warmup

import app.events.EventBatchingStrategy
import app.events.PhonePeHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Starts the SDK's long-running background work once init has published the context. */
object SdkWarmup {
    fun warmUp() {
        // Without the helper or the batching strategy, nothing starts.
        val batching = PhonePeHelper.instance?.get(EventBatchingStrategy::class.java) ?: return
        // Started on the IO dispatcher so the calling thread is not held.
        CoroutineScope(Dispatchers.IO).launch { batching.startEventBatching() }
    }
}
