package service;

/** Guarded by itself: whether a send is pending, the request holder and who sends it. */
public final class SyncState {
    /**
     * pending starts false; read and write it only while holding this object.
     */
    public boolean pending;
    public Object holder;
    public Object executor;

    public SyncState(Object holder, Object executor) {
        this.holder = holder;
        this.executor = executor;
    }
}
