package actors

/** Handles one message taken from an actor's queue. */
fun interface MessageConsumer {
    /**
     * This is a suspend function, so it can only be called from a coroutine or another suspend
     * function.
     */
    suspend fun consume(message: Any?)
}
