package replies;

import java.util.List;
import plugin.ResultCallback;
import results.ResultValue;

/**
 * Reads the decoded reply of a channel call (kind 9): [value] is success, [code, message, details]
 * is an error from Dart, anything else means nothing answered on the channel.
 */
public final class ReplyHandler {
    public final int kind;
    public final Object adapter;
    public final String channelName;

    public ReplyHandler(int kind, Object adapter, String channelName) {
        this.kind = kind;
        this.adapter = adapter;
        this.channelName = channelName;
    }

    public void reply(Object reply) {
        ResultValue result;
        if (reply instanceof List) {
            List<?> list = (List<?>) reply;
            // E.g. ["ERR", "bad", x] fails with "ERR: bad", ["v"] succeeds with "v", and []
            // succeeds with null.
            result = list.size() > 1
                    ? ResultValue.failure(new IllegalStateException(list.get(0) + ": " + list.get(1)))
                    : new ResultValue(list.isEmpty() ? null : list.get(0));
        } else {
            // This includes a null reply, since null is not a List.
            result = ResultValue.failure(new IllegalStateException(
                    "channel-error: Unable to establish connection on channel: '" + channelName + "'."));
        }
        ((ResultCallback) adapter).onResult(result);
    }
}
