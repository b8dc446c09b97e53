package com.zalretor.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.zalretor.worker.request.AbsWorkRequest;
import com.zalretor.worker.work.AbsWorker;

import io.reactivex.Single;

import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbsWorkerTest {

    /** Answers its input "word" back; no word is an error. */
    public static class EchoWorker extends AbsWorker {
        public EchoWorker(Context ctx, WorkerParameters params) {
            super(ctx, params);
        }

        @Override
        public String getData() {
            return getInputData().getString("word");
        }

        @Override
        public Single<Result> createSingle(Object data) {
            if (data == null) {
                return Single.error(new IllegalArgumentException("no word"));
            }
            return Single.just(Result.success(new Data.Builder().putString("word", (String) data).build()));
        }
    }

    @Before
    public void setUp() {
        Executor direct = Runnable::run;
        // as work-testing's WorkManagerTestInitHelper does (work-testing 2.3.4 is not served): runs in place, test database
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build(),
                new WorkManagerTaskExecutor(direct), true));
    }

    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
    }

    private WorkInfo run(Data input) throws Exception {
        OneTimeWorkRequest request = new AbsWorkRequest().createOneTimeRequest(EchoWorker.class, Constraints.NONE,
                input, "work_echo");
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(request);
        shadowOf(Looper.getMainLooper()).idle();
        return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfoById(request.getId()).get();
    }

    @Test
    public void theSinglesValueIsTheWorkersResult() throws Exception {
        WorkInfo info = run(new Data.Builder().putString("word", "melon").build());
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertEquals("melon", info.getOutputData().getString("word"));
        assertTrue(info.getTags().contains("work_echo"));
    }

    @Test
    public void aFailedSingleFailsTheWork() throws Exception {
        assertEquals(WorkInfo.State.FAILED, run(null).getState());
    }
}
