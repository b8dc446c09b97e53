package uhuh.ugc.shark.exec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RequestQueueFactory {
    /**
     * Creates a request queue that runs commands with an {@link FfmpegRunner} and delivers
     * results on the current thread's looper. Call {@link RequestQueue#start()} to begin.
     *
     * @param context A {@link Context} to use for creating the runner.
     * @return A new {@link RequestQueue} instance.
     */
    public static RequestQueue createQueue(Context context) {
        FfmpegRunner ffmpegRunner = new FfmpegRunner(context);
        // Must be called on a thread with a Looper; otherwise myLooper() returns null and building
        // the Handler fails.
        HandlerDelivery delivery = new HandlerDelivery(new Handler(Looper.myLooper()));
        return new RequestQueue(ffmpegRunner, delivery);
    }
}
