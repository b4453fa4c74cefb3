package plugin;

import results.ResultValue;

/** Receives the outcome of an asynchronous plugin call. */
public interface ResultCallback {
    /**
     * result holds either a value or a failure; check isFailure before reading the value.
     */
    void onResult(ResultValue result);
}
