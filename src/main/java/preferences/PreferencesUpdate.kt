package preferences

import kotlin.coroutines.Continuation
import lambdas.SuspendBlock
import state.PreferenceMap
import state.StateUpdater
import support.callBlock

/**
 * An update of preferences for the store. Kind 1 (edit): transform edits a mutable copy. Kind 0:
 * transform returns the new preferences, which are then frozen.
 */
class PreferencesUpdate(val transform: Any?, unused: Continuation<Any?>?, val kind: Int) : SuspendBlock() {
    /**
     * arg must be a PreferenceMap or the cast throws; kind goes to StateUpdater unchanged.
     */
    override suspend fun run(arg: Any?): Any? =
        StateUpdater(kind) { callBlock(transform, it) }.update(arg as PreferenceMap)
}
