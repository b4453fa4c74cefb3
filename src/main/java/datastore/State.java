package datastore;

/** The state of a DataStore's data: UnInitialized, DataState, ReadException or Final. */
public abstract class State extends q1.e1_2 {
    protected State(int version) {
        super(version);
    }
}
