package com.zalretor.worker.request;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;

import java.util.concurrent.TimeUnit;

/**
 * Builds the one-time requests of the app's workers: constraints, optional input, a tag to find
 * or cancel them by, and an optional start delay.
 */
public class AbsWorkRequest {

    public OneTimeWorkRequest createOneTimeRequest(Class<? extends ListenableWorker> worker, Constraints constraints,
                                                   Data input, String tag) {
        return builder(worker, constraints, input, tag).build();
    }

    public OneTimeWorkRequest createOneTimeRequest(Class<? extends ListenableWorker> worker, Constraints constraints,
                                                   Data input, String tag, long delay, TimeUnit unit) {
        return builder(worker, constraints, input, tag).setInitialDelay(delay, unit).build();
    }

    private OneTimeWorkRequest.Builder builder(Class<? extends ListenableWorker> worker, Constraints constraints,
                                               Data input, String tag) {
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(worker)
                .setConstraints(constraints)
                .addTag(tag);
        if (input != null) {
            builder.setInputData(input);
        }
        return builder;
    }
}
