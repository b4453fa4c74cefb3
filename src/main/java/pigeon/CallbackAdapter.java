package pigeon;

import plugin.ResultCallback;
import results.ResultValue;
import tiles.TileRequest;

/** Reply glue of the map callbacks: kind 5 hands the result on, kind 6 completes a tile request. */
public final class CallbackAdapter implements ResultCallback {
    public final int kind;
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onResult(ResultValue result) {
        // Any kind other than 6 treats target as a ResultCallback; a target of another type throws
        // ClassCastException.
        if (kind == 6) {
            ((TileRequest) target).complete(result);
        } else {
            ((ResultCallback) target).onResult(result);
        }
    }
}
