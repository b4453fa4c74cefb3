package counters;

import java.util.concurrent.atomic.AtomicInteger;

/** Messages queued for an actor and not yet consumed. */
public final class MessageCounter {
    public final AtomicInteger count = new AtomicInteger();
}
