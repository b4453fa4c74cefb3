package delivery;

import transport.Priority;

/** Where events go (a backend name) and how urgently. */
public final class TransportContext {
    public final String backendName;
    public final Priority priority;

    public TransportContext(String backendName, Priority priority) {
        this.backendName = backendName;
        this.priority = priority;
    }

    /**
     * Returns a new context; this one keeps its own priority.
     */
    public TransportContext withPriority(Priority priority) {
        return new TransportContext(backendName, priority);
    }
}
