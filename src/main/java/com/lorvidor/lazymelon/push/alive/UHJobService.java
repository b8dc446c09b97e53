package com.lorvidor.lazymelon.push.alive;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lorvidor.lazymelon.push.PushService;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the push service alive: a periodic job that starts PushService again when it has been
 * killed.
 */
public class UHJobService extends JobService {

    private static final int JOB_ID = 109528;

    /**
     * Replaces any earlier schedule of this job; runs every 15 minutes, the shortest period allowed.
     */
    public static void scheduleJob(Context context) {
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, UHJobService.class))
                    .setPeriodic(TimeUnit.MINUTES.toMillis(15))
                    .build();
            scheduler.schedule(job);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // From API 26 a background app may not start services; the job then only keeps its period.
        try {
            startService(new Intent(this, PushService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
