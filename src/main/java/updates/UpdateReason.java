package updates;

/** Why configuration data is handed to the listener. */
public enum UpdateReason {
    GENERAL,
    /**
     * RESET comes with null data when sent by UpdateController.reset().
     */
    RESET
}
