package transport;

/** Where transport events wait to be sent (also the guard of work that must not overlap). */
public interface TransportStore {
}
