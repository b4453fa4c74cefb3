package background;

import channels.CompletionHandler;
import java.util.concurrent.CountDownLatch;

/** The reply to a background message sent to Dart: whatever it is, the waiting worker goes on. */
public final class LatchResult implements CompletionHandler {
    private final CountDownLatch latch;

    public LatchResult(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void success(Object result) {
        // Every reply path counts down once, so the waiting worker is released on success, error
        // or no handler alike.
        latch.countDown();
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        // Errors are not reported; releasing the latch is all that counts here.
        latch.countDown();
    }

    @Override
    public void notImplemented() {
        latch.countDown();
    }
}
