/*
 * Holds the shared SyncState, whose own monitor guards its fields.
 */
package service;

public final class SyncHolder {
    public final SyncState state;

    public SyncHolder(SyncState state) {
        this.state = state;
    }
}
