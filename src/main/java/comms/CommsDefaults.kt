package comms

/** Reply handlers for requests whose answer nobody waits for. */
object CommsDefaults {
    /**
     * Accepts any reply, null included, and does nothing.
     */
    @JvmField
    val DEFAULT_VALUE: (Any?) -> Unit = {}
}
