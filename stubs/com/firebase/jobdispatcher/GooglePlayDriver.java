// Stand-in for Firebase JobDispatcher's GooglePlayDriver (not served here): there is no Google Play
// scheduler on this host, so jobs run in this process on the main looper.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GooglePlayDriver {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Runs the job's service once the start of its execution window has passed.
     */
    void schedule(final Job job) {
        // Only windowStart counts here: there are no constraints, retries or window end, all of
        // which the library honours.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    JobService service = job.service.getDeclaredConstructor().newInstance();
                    service.run(context, new JobParameters(job.extras));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot start job " + job.tag, e);
                }
            }
        }, job.trigger.windowStart * 1000L);
    }
}
