package service;

import api.Request;

/** Sends a request under the given code. */
public interface SyncExecutor {
    /**
     * code is passed along as given; this interface does not check it.
     */
    void execute(Request request, int code);
}
