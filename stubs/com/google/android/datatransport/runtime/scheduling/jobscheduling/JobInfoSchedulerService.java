// Stand-in for the datatransport library's scheduled-upload job service: a job names a backend,
// priority and attempt in its extras; the service uploads that backend's queued events through
// delivery.DeliveryRuntime and then tells the scheduler the job is finished.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;
import app.tasks.DispatchRunnable;
import delivery.DeliveryRuntime;
import delivery.TransportContext;
import transport.Priority;

public class JobInfoSchedulerService extends JobService {
    /** Jobs started in this process. */
    public static int jobsStarted;

    @Override
    public boolean onStartJob(JobParameters params) {
        // jobsStarted is this stub's own; the library service keeps no such count.
        jobsStarted++;
        PersistableBundle extras = params.getExtras();
        TransportContext context = new TransportContext(extras.getString("backendName"),
                Priority.values()[extras.getInt("priority")]);
        int attempt = extras.getInt("attemptNumber");
        new Thread(() -> {
            DeliveryRuntime.getInstance().uploader.upload(context, attempt);
            new DispatchRunnable(this, 6, params).run();
        }).start();
        // The job goes on in the background until jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
