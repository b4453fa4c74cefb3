package state;

/** A state change a merged lambda forwards to a StateListener together with a timestamp. */
public class StateUpdate {
}
