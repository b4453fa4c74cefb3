/*
 * Routes each emitted value by the integer kind, and each kind casts delegate to a different type.
 * Kind 1 unwraps store states and forwards only data values to the next collector. Kind 2 ignores
 * the value and reloads the store unless it has reached its terminal state. Kind 0 hands the value
 * to a Consumer. Any other kind stores a config update on the controller and dispatches it. A kind
 * paired with the wrong delegate type fails with ClassCastException on the first emit.
 */
package app.datastore.internal

import app.tasks.AesSivKeyManager
import callbacks.Consumer
import kotlinx.coroutines.flow.FlowCollector
import datastore.DataState
import datastore.ReadException as ReadFailedState
import datastore.DataStoreImpl as StoreEngine
import datastore.State as StoreState
import datastore.Final as TerminalState
import datastore.UnInitialized as UnsetState
import updates.ConfigUpdate
import updates.UpdateController
import updates.UpdateReason

class TaskRunner(
    @JvmField val kind: Int,
    @JvmField val delegate: Any,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            1 -> {
                val next = delegate as FlowCollector<Any?>
                // A read failure is rethrown so the collecting flow fails with the stored error. A
                // terminal or uninitialized state reaching this collector is reported as an
                // illegal state.
                when (val state = value as StoreState) {
                    is ReadFailedState -> throw state.error
                    is DataState -> {
                        val result = state.value
                        next.emit(result)
                    }
                    is TerminalState, is UnsetState ->
                        AesSivKeyManager.failIllegalState(
                            "This is a bug in DataStore. Please file a bug at: " +
                                "https://issuetracker.google.com/issues/new?component=907884&template=1466542",
                        )
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            2 -> {
                val store = delegate as StoreEngine
                // Once the store is terminal, emits on this path do nothing.
                if (store.stateHolder.currentState() !is TerminalState) {
                    StoreEngine.reload(store, true)
                }
            }
            0 -> (delegate as Consumer<Any?>).accept(value)
            else -> {
                // Store the latest update, reset once if requested, then dispatch it
                val update = value as ConfigUpdate
                val m = delegate as UpdateController
                m.current = update
                if (m.needsReset) { m.needsReset = false; m.reset() }
                UpdateController.dispatch(m, update.config.data, UpdateReason.GENERAL)
            }
        }
    }
}
