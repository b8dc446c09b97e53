package androidx.work.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import androidx.work.impl.b.j;
import androidx.work.impl.b.k;
import androidx.work.impl.background.systemalarm.SystemAlarmService;
import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.impl.background.systemjob.b;

import java.util.List;

/**
 * Utility methods to schedule work using schedulers, and to create
 * the scheduler instance that does the actual scheduling.
 */

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class e {
    private static final String a = androidx.work.f.a("Schedulers");

    /**
     * Records the time on each eligible work spec, then hands the specs to every scheduler. A null
     * or empty scheduler list returns at once and leaves the database untouched.
     */
    public static void a(
            @NonNull androidx.work.a_2 configuration,
            @NonNull WorkDatabase workDatabase,
            List<d> schedulers) {

        if (schedulers == null || schedulers.size() == 0) {
            return;
        }

        k workSpecDao = workDatabase.d();

        List<j> eligibleWorkSpecs;

        // Picking the specs and writing their times share one transaction, so both commit together
        // or not at all.
        workDatabase.beginTransaction();
        try {
            eligibleWorkSpecs =
                    workSpecDao.a(configuration.f());

            // Record the current time for each eligible work spec.
            if (eligibleWorkSpecs != null && eligibleWorkSpecs.size() > 0) {
                long now = System.currentTimeMillis();
                for (j workSpec : eligibleWorkSpecs) {
                    workSpecDao.b(workSpec.a, now);
                }
            }
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }

        // Schedulers run only after the transaction has ended. No eligible specs means no
        // scheduler is called.
        if (eligibleWorkSpecs != null && eligibleWorkSpecs.size() > 0) {
            j[] eligibleWorkSpecsArray =
                    eligibleWorkSpecs.toArray(new j[0]);

            // Delegate to the underlying schedulers for scheduling actual work.
            for (d scheduler : schedulers) {
                scheduler.a(eligibleWorkSpecsArray);
            }
        }
    }

    /**
     * Creates and returns the scheduler that does the actual scheduling of work.
     */
    @SuppressLint("NewApi")
    @NonNull
    static d a(
            @NonNull Context context,
            @NonNull h workManager) {

        d scheduler;
        boolean enableSystemAlarmService;

        // On M and later the job scheduler is used and SystemJobService is enabled. Below M the
        // alarm scheduler is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scheduler = new b(
                    context,
                    workManager);
            enableSystemAlarmService = false;
            androidx.work.impl.utils.e.a(context, SystemJobService.class, true);
            androidx.work.f.a().b(a, "Created SystemJobScheduler and enabled SystemJobService");
        } else {
            scheduler = new androidx.work.impl.background.systemalarm.f(context);
            enableSystemAlarmService = true;
            androidx.work.f.a().b(a, "Created SystemAlarmScheduler");
        }

        // SystemAlarmService's enabled state is written on every call to match the scheduler
        // chosen.
        androidx.work.impl.utils.e.a(context, SystemAlarmService.class,
                enableSystemAlarmService);

        return scheduler;
    }
}
