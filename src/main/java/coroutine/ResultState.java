package coroutine;

import internal.Symbol;

/** Close-handler slot markers of a channel. */
public final class ResultState {
    /**
     * These markers are compared by identity (==) in ProducerChannel and ProducerCoroutine.
     */
    public static final Symbol HANDLER_CLOSED = new Symbol("CLOSE_HANDLER_CLOSED");
    public static final Symbol HANDLER_INVOKED = new Symbol("CLOSE_HANDLER_INVOKED");

    private ResultState() {
    }
}
