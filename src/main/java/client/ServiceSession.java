package client;

/** A connection to a service; getService gives the interface to call it through. */
public abstract class ServiceSession {
    public abstract Object getService();
}
