// Stand-in for Firebase JobDispatcher's JobService (not served here): a Service whose onStartJob
// the dispatcher calls when the job's window opens.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    void run(Context context, JobParameters job) {
        attachBaseContext(context);
        // The result is ignored, while library jobs that return true wait for jobFinished.
        onStartJob(job);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
