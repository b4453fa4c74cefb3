package androidx.lifecycle

import android.os.Looper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutine scope tied to a lifecycle: cancelled when the lifecycle is destroyed. Its one
 * implementation is u_2, which holds the lifecycle.
 */
abstract class LifecycleCoroutineScope : w9.s_2 {

    override val coroutineContext: CoroutineContext
        get() = g()

    /** Launches block; it runs only while the lifecycle is at least CREATED and is cancelled on destroy. */
    fun a(block: suspend CoroutineScope.() -> Unit): Job = launch {
        val job = coroutineContext[Job] ?: error("when[State] methods should have a parent job")
        val dispatcher = PausingDispatcher()
        val controller = LifecycleController((this@LifecycleCoroutineScope as u_2).a, dispatcher.dispatchQueue, job)
        try {
            withContext(dispatcher, block)
        } finally {
            controller.finish()
        }
    }

    companion object {
        /** A main-thread scope for lifecycle, registered as its observer (t_2 kind 0). */
        @JvmStatic
        fun of(lifecycle: Lifecycle): LifecycleCoroutineScope {
            val scope = u_2(lifecycle, d9.g_2.of(SupervisorJob() + Dispatchers.Main))
            val onMain = Looper.myLooper() == Looper.getMainLooper()
            @Suppress("UNCHECKED_CAST")
            scope.launch(
                Dispatchers.Main,
                if (onMain) CoroutineStart.UNDISPATCHED else CoroutineStart.DEFAULT,
                t_2(scope, null, 0) as suspend CoroutineScope.() -> Unit
            )
            return scope
        }
    }
}
