package updates

/**
 * Keeps the latest configuration update and hands its data to the listener. A reset (asked for
 * through needsReset) first tells the listener to drop what it had.
 */
class UpdateController(private val listener: (Any?, UpdateReason) -> Unit) {
    var current: ConfigUpdate? = null
    var needsReset = false

    /**
     * Sends null with RESET; current and needsReset are left as they are.
     */
    fun reset() {
        listener(null, UpdateReason.RESET)
    }

    companion object {
        @JvmStatic
        fun dispatch(controller: UpdateController, data: Any?, reason: UpdateReason) {
            controller.listener(data, reason)
        }
    }
}
