package encoding;

import app.tasks.DispatchRunnable;
import delivery.TransportHandle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Queues crash reports on the transport and can force an upload of what is queued. */
public final class ReportSender {
    public final TransportHandle transport;

    public ReportSender(TransportHandle transport) {
        this.transport = transport;
    }

    public void enqueueReport(String report) {
        transport.send(report);
    }

    /** Uploads at highest priority on another thread, waiting at most two seconds for it. */
    public boolean flushScheduledReports() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        new Thread(new DispatchRunnable(this, 1, latch)).start();
        // Returns false when the latch is not released within two seconds; the started thread is
        // not stopped.
        return latch.await(2, TimeUnit.SECONDS);
    }
}
