/*
 * A JobService that also accepts startService. Each start schedules a periodic job under a fixed
 * id, and each run of that job starts ListenerService and KeepliveService again. Scheduling with
 * the same id replaces the earlier job instead of adding a second one.
 */
package com.fenvivia.android.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * 唤醒服务（Android 5.0 及以上）：启动时向 JobScheduler 登记一个周期任务，
 * 任务每次执行时重新拉起 ListenerService 和 KeepliveService。
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class WakeUpService extends JobService {

    private static final String TAG = "WakeUpService";
    private static final int JOB_ID = 0x5EE1;
    /**
     * 15 minutes in milliseconds (900000), the shortest period JobScheduler accepts from Android
     * 7.0.
     */
    private static final long PERIOD = 15 * 60 * 1000L;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(this, WakeUpService.class))
                    .setPeriodic(PERIOD)
                    .setPersisted(false)
                    .build();
            scheduler.schedule(job);
        }
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "wake up: restarting services");
        try {
            startService(new Intent(this, ListenerService.class));
            startService(new Intent(this, KeepliveService.class));
        } catch (IllegalStateException e) {
            // 后台启动服务受限时（Android 8.0+），等下一次任务
            Log.w(TAG, "cannot start services now: " + e.getMessage());
        }
        // The work is synchronous, so returning false marks the job done with no jobFinished call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Nothing is left running to reschedule, since onStartJob finishes before returning.
        return false;
    }
}
