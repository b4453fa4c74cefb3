package window

import android.app.Activity
import callbacks.Consumer
import datastore.flow.BufferedFlow
import datastore.flow.SuspendTask
import java.util.concurrent.Executor
import kotlinx.coroutines.flow.Flow
import windowbackend.WindowBackend

/**
 * Window layout information per activity. The default backend serves a device without folding
 * features: each registered callback gets one report, an empty list of display features.
 */
class WindowInfoTracker @JvmOverloads constructor(@JvmField val backend: Any = NoFeaturesBackend()) {

    /** The activity's layout reports while collected; the callback is removed afterwards. */
    fun windowLayoutInfo(activity: Activity): Flow<Any?> = BufferedFlow(SuspendTask(this, activity, null, 5))

    /**
     * One report per registration, sent through the given executor, so the callback runs on that
     * executor's thread.
     */
    private class NoFeaturesBackend : WindowBackend {
        override fun registerLayoutChangeCallback(activity: Activity, executor: Executor, callback: Consumer<Any>) {
            executor.execute { callback.accept(emptyList<Any>()) }
        }

        // Nothing to remove: no callback is kept after its single report.
        override fun unregisterLayoutChangeCallback(callback: Consumer<Any>) {}
    }
}
