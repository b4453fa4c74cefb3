/*
 * Flattens a Firebase RemoteMessage into a string-keyed HashMap of its header fields plus its data
 * payload.
 */
package messageutils;

import com.google.firebase.messaging.RemoteMessage;
import java.util.HashMap;
import java.util.Map;

public final class MessageConverter {
    /** The message as the map Dart's RemoteMessage.fromMap reads. */
    public static Map<String, Object> remoteMessageToMap(RemoteMessage message) {
        Map<String, Object> map = new HashMap<>();
        map.put("senderId", message.getSenderId());
        map.put("messageId", message.getMessageId());
        map.put("messageType", message.getMessageType());
        map.put("collapseKey", message.getCollapseKey());
        map.put("from", message.getFrom());
        map.put("to", message.getTo());
        // sentTime and ttl go in as boxed numbers, not strings.
        map.put("sentTime", message.getSentTime());
        map.put("ttl", message.getTtl());
        // The data is copied into a new HashMap, so the result holds its own map rather than the
        // message's.
        map.put("data", new HashMap<>(message.getData()));
        return map;
    }
}
