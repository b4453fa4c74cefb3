// Stand-in for the transport's remote backend: Uploader.upload moves the queued events to an
// in-memory "delivered" list instead of sending them anywhere.
package delivery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The process-wide event delivery: events queue per backend until an upload hands them over. */
public final class DeliveryRuntime {
    /**
     * Created eagerly; every TransportHandle shares this uploader.
     */
    private static final DeliveryRuntime INSTANCE = new DeliveryRuntime();

    public final Uploader uploader = new Uploader();

    public static DeliveryRuntime getInstance() {
        return INSTANCE;
    }

    public static final class Uploader {
        private final Map<String, List<Object>> pending = new HashMap<>();
        private final Map<String, List<Object>> delivered = new HashMap<>();

        /**
         * Package-private, so events are queued from inside delivery, as TransportHandle.send
         * does.
         */
        synchronized void enqueue(TransportContext context, Object event) {
            listFor(pending, context.backendName).add(event);
        }

        /** Hands every event queued for the context's backend over (attempt: which try this is). */
        public synchronized void upload(TransportContext context, int attempt) {
            // Events are moved, not copied: afterwards the backend's pending list is empty.
            // Priority plays no part.
            List<Object> queued = listFor(pending, context.backendName);
            listFor(delivered, context.backendName).addAll(queued);
            queued.clear();
        }

        public synchronized List<Object> pending(String backendName) {
            // Returns a copy, so callers get a snapshot and cannot change the queue.
            return new ArrayList<>(listFor(pending, backendName));
        }

        public synchronized List<Object> delivered(String backendName) {
            return new ArrayList<>(listFor(delivered, backendName));
        }

        private static List<Object> listFor(Map<String, List<Object>> map, String backendName) {
            List<Object> list = map.get(backendName);
            // An unknown backend gets an empty list on first use instead of null; this also adds
            // it to the map.
            if (list == null) map.put(backendName, list = new ArrayList<>());
            return list;
        }
    }
}
