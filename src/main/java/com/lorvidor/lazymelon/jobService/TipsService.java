/*
 * JobScheduler service run for the tip job that TipsSchedule queues on Lollipop and later; each
 * run shows a left-corner badge with a number from 1 to 5 and finishes at once.
 */
package com.lorvidor.lazymelon.jobService;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.StatsUtil;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TipsService extends JobService {
    private String TAG = "TipsService";

    public TipsService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "TipsService onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "TipsService destroyed.");
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i(TAG, "TipsService onStartJob()");
        try {
            Log.i("red_sheep","f");
            // Milliseconds modulo 5, plus 1, gives 1 to 5; for example, a time ending in 4 gives
            // 5.
            int next = (int) ((System.currentTimeMillis() % 5) + 1);
            StatsUtil.showLeftCornerMark(next, EMConstant.LeftCornerMarkShowSource.auto);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning false from finally reports the work as finished synchronously and also
            // drops any throwable not caught above.
            return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        try {
            Log.i(TAG, "TipsService stopped & wait to restart params:" + jobParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false tells the scheduler not to reschedule a job that was stopped early.
        return false;
    }
}
