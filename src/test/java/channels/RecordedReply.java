/*
 * Test double passed as the reply handler of a channel call; call sends the method call and
 * returns the handler, whose fields the callbacks fill.
 */
package channels;

/** Keeps the one reply a channel call got: "success", "error" or "notImplemented", with its value. */
public final class RecordedReply implements CompletionHandler {
    public String kind;
    public Object value;
    /**
     * Set only by error, which stores the message, not the details, in value; notImplemented
     * leaves value untouched.
     */
    public String code;

    public static RecordedReply call(engine.MessageExecutor messenger, String channel, String method, Object args) {
        RecordedReply reply = new RecordedReply();
        messenger.deliver(channel, new MethodCall(method, args), reply);
        return reply;
    }

    @Override
    public void success(Object result) {
        kind = "success";
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        kind = "error";
        code = errorCode;
        value = errorMessage;
    }

    @Override
    public void notImplemented() {
        kind = "notImplemented";
    }
}
