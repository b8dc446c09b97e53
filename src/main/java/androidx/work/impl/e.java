/*
 * Picks work that is ready to run, marks it scheduled and passes it to every given scheduler; it
 * also builds the platform scheduler that runs the work. schedule reads a capped batch of work
 * specs and stamps each one with one scheduled time inside a single database transaction. Only
 * after that transaction ends does it pass one shared array to each scheduler in list order.
 * createBestAvailableBackgroundScheduler picks the job-based or alarm-based scheduler by API level
 * and turns the matching service components on or off.
 */
package androidx.work.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.background.systemalarm.SystemAlarmService;
import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.impl.background.systemjob.SystemJobScheduler;

import java.util.List;

/**
 * Utility methods to schedule work using schedulers, and to create
 * the scheduler instance that does the actual scheduling.
 */

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class e {
    /**
     * Log tag built with the library's shared prefix and used by the debug lines in
     * createBestAvailableBackgroundScheduler.
     */
    private static final String TAG = androidx.work.Logger.tagWithPrefix("Schedulers");

    public static void schedule(
            @NonNull androidx.work.Configuration configuration,
            @NonNull WorkDatabase workDatabase,
            List<Scheduler> schedulers) {

        // A null or empty scheduler list returns before the database is touched, so no spec is
        // marked scheduled when nothing could run it.
        if (schedulers == null || schedulers.size() == 0) {
            return;
        }

        WorkSpecDao workSpecDao = workDatabase.workSpecDao();

        List<WorkSpec> eligibleWorkSpecs;

        // The query and the marks commit together: if any step throws, setTransactionSuccessful is
        // skipped and endTransaction in the finally block rolls the marks back.
        workDatabase.beginTransaction();
        try {
            // The configured maximum caps how many specs one call can return, so at most that many
            // are handed to the schedulers.
            eligibleWorkSpecs =
                    workSpecDao.getEligibleWorkForScheduling(configuration.getMaxSchedulerLimit());

            // Record the current time for each eligible work spec.
            if (eligibleWorkSpecs != null && eligibleWorkSpecs.size() > 0) {
                // One timestamp is taken for the whole batch, so every spec marked in this call
                // records the same scheduled time.
                long now = System.currentTimeMillis();
                for (WorkSpec workSpec : eligibleWorkSpecs) {
                    workSpecDao.markWorkSpecScheduled(workSpec.id, now);
                }
            }
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }

        // Schedulers are called only after the transaction has ended. A null or empty result calls
        // no scheduler at all.
        if (eligibleWorkSpecs != null && eligibleWorkSpecs.size() > 0) {
            // All schedulers receive the same array instance.
            WorkSpec[] eligibleWorkSpecsArray =
                    eligibleWorkSpecs.toArray(new WorkSpec[0]);

            // Delegate to the underlying schedulers for scheduling actual work.
            for (Scheduler scheduler : schedulers) {
                scheduler.schedule(eligibleWorkSpecsArray);
            }
        }
    }

    /**
     * Creates and returns the scheduler that does the actual scheduling of work.
     */
    @SuppressLint("NewApi")
    @NonNull
    static Scheduler createBestAvailableBackgroundScheduler(
            @NonNull Context context,
            @NonNull WorkManagerImpl workManager) {

        Scheduler scheduler;
        boolean enableSystemAlarmService;

        // On API 23 (M) and above the job-based scheduler is used and its service component is
        // enabled; older versions fall back to the alarm-based scheduler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scheduler = new SystemJobScheduler(
                    context,
                    workManager);
            enableSystemAlarmService = false;
            androidx.work.impl.utils.PackageManagerHelper.setComponentEnabled(context, SystemJobService.class, true);
            androidx.work.Logger.get().debug(TAG, "Created SystemJobScheduler and enabled SystemJobService");
        } else {
            scheduler = new androidx.work.impl.background.systemalarm.SystemAlarmScheduler(context);
            enableSystemAlarmService = true;
            androidx.work.Logger.get().debug(TAG, "Created SystemAlarmScheduler");
        }

        // The alarm service component is enabled only on the pre-M branch and disabled on M and
        // above.
        androidx.work.impl.utils.PackageManagerHelper.setComponentEnabled(context, SystemAlarmService.class,
                enableSystemAlarmService);

        return scheduler;
    }
}
