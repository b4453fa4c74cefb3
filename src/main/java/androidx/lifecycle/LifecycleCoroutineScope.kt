package androidx.lifecycle

import android.os.Looper
import datastore.flow.SuspendTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import lambdas.SuspendBlock
import support.callCps

/**
 * Coroutine scope tied to a lifecycle: cancelled when the lifecycle is destroyed. Its one
 * implementation is LifecycleCoroutineScopeImpl, which holds the lifecycle.
 */
abstract class LifecycleCoroutineScope : CoroutineScope {

    /** Launches block; it runs only while the lifecycle is at least CREATED and is cancelled on destroy. */
    fun launchWhenCreated(block: suspend CoroutineScope.() -> Unit): Job = launch {
        // The pausing body is SuspendTask kind 1; it takes the block as the project's suspend lambda.
        val body = object : SuspendBlock() {
            override suspend fun run(arg: Any?): Any? = block(arg as CoroutineScope)
        }
        // The cast throws ClassCastException for any subclass other than
        // LifecycleCoroutineScopeImpl.
        callCps { SuspendTask((this@LifecycleCoroutineScope as LifecycleCoroutineScopeImpl).lifecycle, body, null).invoke(this, it) }
    }

    companion object {
        /** A main-thread scope for lifecycle, registered as its observer (SuspendBody kind 0). */
        @JvmStatic
        fun of(lifecycle: Lifecycle): LifecycleCoroutineScope {
            // With SupervisorJob, one failed child does not cancel the scope or its other
            // children.
            val scope = LifecycleCoroutineScopeImpl(lifecycle, SupervisorJob() + Dispatchers.Main)
            val onMain = Looper.myLooper() == Looper.getMainLooper()
            // On the main thread the registration body starts at once, so the observer is added
            // before of returns. From another thread it waits for a main-thread dispatch.
            @Suppress("UNCHECKED_CAST")
            scope.launch(
                Dispatchers.Main,
                if (onMain) CoroutineStart.UNDISPATCHED else CoroutineStart.DEFAULT,
                SuspendBody(scope, null, 0) as suspend CoroutineScope.() -> Unit
            )
            return scope
        }
    }
}
