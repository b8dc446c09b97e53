package com.lorvidor.lazymelon;

import static org.junit.Assert.assertNotNull;

import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts WorkManager itself, so the workers' callers reach it by WorkManager.getInstance(). */
@RunWith(RobolectricTestRunner.class)
public class WorkManagerStartTest {

    @Test
    public void theStartedAppHasWorkManager() {
        assertNotNull(WorkManager.getInstance());
    }
}
