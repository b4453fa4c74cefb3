package platform;

/** Reply to a method call: exactly one of these is called. */
public interface PlatformViewResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    /**
     * Signals a method name that is not handled at all, as opposed to a handled call failing.
     */
    void notImplemented();
}
