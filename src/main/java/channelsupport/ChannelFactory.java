/*
 * Wraps a kotlinx Channel of the given capacity in a ProducerChannel, choosing its overflow
 * policy.
 */
package channelsupport;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ChannelKt;

/** Channel(capacity, onBufferOverflow); mask bit 2 means the default overflow (SUSPEND). */
public final class ChannelFactory {
    private ChannelFactory() {
    }

    public static coroutine.ProducerChannel create(int capacity, Object onBufferOverflow, int mask) {
        // SUSPEND is used when mask bit 2 is set or no policy is given; mask 2 with DROP_OLDEST
        // still yields SUSPEND.
        BufferOverflow overflow = (mask & 2) != 0 || onBufferOverflow == null
                ? BufferOverflow.SUSPEND : (BufferOverflow) onBufferOverflow;
        return new coroutine.ProducerChannel(ChannelKt.Channel(capacity, overflow, null));
    }
}
