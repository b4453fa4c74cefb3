package channels;

/** Receives the calls of one method channel. */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, CompletionHandler result);
}
