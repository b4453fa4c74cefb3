package dispatch;

import channels.CompletionHandler;
import channels.MethodCall;
import channels.MethodCallHandler;

/** Forwards channel calls to a target handler; kind records which channel it was made for. */
public final class MethodCallDispatcher implements MethodCallHandler {
    public final int kind;
    public final MethodCallHandler target;

    public MethodCallDispatcher(int kind, MethodCallHandler target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onMethodCall(MethodCall call, CompletionHandler result) {
        // kind does not change routing; every call, and any exception it throws, goes to target.
        target.onMethodCall(call, result);
    }
}
