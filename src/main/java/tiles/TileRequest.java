package tiles;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import results.ResultValue;

/**
 * One tile asked of Dart. payload holds (callbacks, _, tile overlay id); the reply lands in
 * result and releases whoever waits in await().
 */
public final class TileRequest {
    public final Object payload;
    public final long zoom;
    private final CountDownLatch done = new CountDownLatch(1);
    public volatile ResultValue result;

    public TileRequest(Object payload, long zoom) {
        this.payload = payload;
        this.zoom = zoom;
    }

    public void complete(ResultValue reply) {
        // Written before countDown, so a waiter released by the latch sees this reply.
        result = reply;
        done.countDown();
    }

    /** The reply, or null when none came within the timeout. */
    public ResultValue await(long timeout, TimeUnit unit) throws InterruptedException {
        // A reply that arrives after the timeout is still stored, but this caller has already
        // returned null.
        return done.await(timeout, unit) ? result : null;
    }
}
