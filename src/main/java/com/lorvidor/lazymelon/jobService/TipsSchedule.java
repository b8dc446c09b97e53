/*
 * Throttles and queues badge tips: schedule2 reads a daily counter and a stored last-tip time, and
 * if both the daily limit and the minimum interval allow, it records the tip and queues one run 50
 * seconds later. On Lollipop and later that run is a JobScheduler job with id 109527, handled by
 * TipsService. On older versions it is a wakeup alarm whose broadcast reaches AlarmReceiver, which
 * starts TipsAlarmService. cancelJob2 clears the earlier job or alarm before each new one is
 * queued.
 */
package com.lorvidor.lazymelon.jobService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.PrefsStore;

import java.util.List;

public class TipsSchedule {


    private static String TAG = "TipsSchedule";
    /**
     * Used as the job's minimum latency, as its deadline and as the alarm offset: 50 * 1000 ms is
     * 50 seconds.
     */
    private static int DELAY_MS = 50 * 1000;

    public static void schedule2() {
        Log.w(TAG, "TipsSchedule schedule()");
        Context context = MainApplication.getInstance();
        Log.i("red_sheep","a");

        int count = PrefsStore.getDailyCount(context, "SP_TIPS_TIMES");
        Log.i("red_sheep","b");
        String lastTime = PrefsStore.getStringInApp("SP_TIPS_LAST_TIME", "s_t_l_t");
        // An empty stored time becomes "0", which makes minutesSinceLast very large, so the
        // interval check passes on the first run.
        if (TextUtils.isEmpty(lastTime)) {
            lastTime = "0";
        }
        long now = System.currentTimeMillis();
        // A stored value that is not a number makes parseLong throw out of schedule2, because
        // nothing here catches it.
        long last = Long.parseLong(lastTime);
        // Integer division truncates to whole minutes; for example, now - last = 150000 ms gives
        // 2.
        long minutesSinceLast = (now - last) / 60000;
        int left = ClientConfig.getBadgeTipsTimesLimit(context);
        int limitTime = ClientConfig.getBadgeTipsInternalLimit(context);

        // Both limits come from ClientConfig; for example, a count of 2 against a limit of 3, with
        // 30 minutes elapsed against an interval of 30, passes.
        if (count < left && minutesSinceLast >= limitTime) {
            // The counter is bumped when the run is queued, not when the tip is shown, so a run
            // that never fires still uses up a daily slot.
            PrefsStore.recordDailyCount(context, "SP_TIPS_TIMES");
            cancelJob2(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.i("red_sheep","d");
                JobScheduler js = (JobScheduler) context
                        .getSystemService(Context.JOB_SCHEDULER_SERVICE);
                ComponentName cn = new ComponentName(context, TipsService.class);
                JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(109527, cn);
                // An equal minimum latency and override deadline make the job due at 50 seconds
                // regardless of other conditions.
                jobInfoBuilder.setMinimumLatency(DELAY_MS);
                jobInfoBuilder.setOverrideDeadline(DELAY_MS);

                JobInfo job = jobInfoBuilder.build();
                try{
                    // Exceptions from schedule are swallowed, and the daily count has already been
                    // recorded above.
                    js.schedule(job);
                }catch (Exception e){
                }
            } else {
                Log.i("red_sheep","e");
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, AlarmReceiver.class);
                // This action must match the one built in cancelJob2, so that the PendingIntent
                // there resolves to this same alarm.
                intent.setAction("com.lorvidor.lazymelon" + ".alarm");
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(context, 0, intent, 0);
                // ELAPSED_REALTIME_WAKEUP counts from boot, including time asleep, and wakes the
                // device when the alarm is due.
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime()+DELAY_MS,
                        pendingIntent);
            }
        }else {
            Log.i("red_sheep","c");
        }
    }

    /**
     * Broadcast target of the pre-Lollipop alarm; it starts TipsAlarmService and logs the message
     * of any failure to start.
     */
    public static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                context.startService(new Intent(context, TipsAlarmService.class));
                Log.i("red_sheep","r");
            }catch (Exception e){
                Log.e("red_sheep",e.getMessage());
            }

        }
    }

    public static void cancelJob2(Context context) {
        Log.i(TAG, "TipsSchedule cancelJob()");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler mJobScheduler = (JobScheduler) context
                        .getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Scans the pending jobs and cancels only when the tip job id 109527 is among
                // them.
                List<JobInfo> list = mJobScheduler.getAllPendingJobs();
                for (JobInfo j : list) {
                    int id = j.getId();
                    if (id == 109527) {
                        mJobScheduler.cancel(109527);
                    }
                }
            } else {
                AlarmManager alarmManager= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, AlarmReceiver.class);
                intent.setAction("com.lorvidor.lazymelon" + ".alarm");
                // Rebuilds an intent equal to the scheduled one (same component, same action,
                // request code 0), so cancel matches that alarm.
                PendingIntent pi=PendingIntent.getBroadcast(context,0,intent,0);
                if(pi!=null){
                    alarmManager.cancel(pi);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
