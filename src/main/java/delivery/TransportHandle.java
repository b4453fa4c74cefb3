package delivery;

/** Sends events to one backend; they wait in the runtime until an upload for it runs. */
public final class TransportHandle {
    /** The TransportContext events are sent under. */
    public final Object context;

    public TransportHandle(TransportContext context) {
        this.context = context;
    }

    public void send(Object event) {
        // The cast holds because the constructor takes only a TransportContext; a null context
        // fails here.
        DeliveryRuntime.getInstance().uploader.enqueue((TransportContext) context, event);
    }
}
