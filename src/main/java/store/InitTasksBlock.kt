package store

import app.core.SharedHelper
import datastore.DataState
import datastore.DataStoreImpl

/**
 * The run-once init, under the file lock: reads the data, passes it through every init task
 * (migrations) and writes the result when it changed.
 */
class InitTasksBlock(val store: DataStoreImpl, val runOnce: SharedHelper, unused: Any?) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val state = store.readStateOrRecover(true)
        // Anything but a DataState (e.g. a read failure) is returned as is, and no task runs.
        if (state !is DataState) return state
        var data = state.value
        // Tasks run in list order, each on the previous one's output.
        for (task in runOnce.tertiary as List<*>) {
            data = store.runInitTask(task, data)
        }
        // The tasks run once only
        runOnce.tertiary = null
        // Equal data skips the write; otherwise the new state holds the data's hash and
        // writeData's result.
        if (data == state.value) return state
        return DataState(data, data.hashCode(), store.writeData(data))
    }
}
