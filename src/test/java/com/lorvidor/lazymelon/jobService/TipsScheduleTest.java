package com.lorvidor.lazymelon.jobService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.lorvidor.lazymelon.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class) // the video app's Application (JarvisApplication's Umeng SDK fails to verify here)
public class TipsScheduleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    private Intent badge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void scheduledTipShowsTheCornerMark() {
        TipsSchedule.schedule2();
        JobInfo job = jobs.getPendingJob(109527);
        assertEquals(TipsService.class.getName(), job.getService().getClassName());
        assertEquals(50_000, job.getMinLatencyMillis());

        Robolectric.setupService(TipsService.class).onStartJob(null);

        int count = badge().getIntExtra("badge_count", 0);
        assertTrue(count >= 1 && count <= 5);
        assertEquals(app.getPackageName(), badge().getStringExtra("badge_count_package_name"));
    }

    /** On a device before Lollipop the alarm's service shows the mark and stops, not to be restarted. */
    @Test
    public void alarmTipServiceStopsOnceTheMarkIsShown() {
        new TipsSchedule.AlarmReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<TipsAlarmService> service = Robolectric.buildService(TipsAlarmService.class, started).create();

        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(started, 0, 1));
        assertTrue(badge() != null && shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void noTipWithinTenMinutesOfTheLastMark() {
        TipsSchedule.schedule2();
        Robolectric.setupService(TipsService.class).onStartJob(null);
        jobs.cancelAll();

        TipsSchedule.schedule2();
        assertEquals(null, jobs.getPendingJob(109527));
    }
}
