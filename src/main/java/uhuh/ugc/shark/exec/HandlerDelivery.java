/*
 * Posts results and errors as runnables to the Handler given to the constructor, so task callbacks
 * run on that handler's thread. Each runnable finishes the task first, then returns for a
 * cancelled task, delivers the value on success, and otherwise cancels the task. postError wraps a
 * failure as Result(false) so it takes the cancel path.
 */
package uhuh.ugc.shark.exec;

import android.os.Handler;

import java.util.concurrent.Executor;

import uhuh.ugc.shark.task.Result;
import uhuh.ugc.shark.task.Task;

public class HandlerDelivery implements Delivery {

    private final Executor executor;

    public HandlerDelivery(final Handler handler) {
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    @Override
    public void postResponse(Task<?> request, Result<?> response) {
        executor.execute(new DeliveryRunnable(request, response));
    }

    @Override
    public void postError(Task<?> task) {
        Result<?> response = new Result<>(false);
        executor.execute(new DeliveryRunnable(task, response));
    }

    private static class DeliveryRunnable implements Runnable {
        private final Task request;
        private final Result response;

        public DeliveryRunnable(Task request, Result response) {
            this.request = request;
            this.response = response;
        }

        @Override
        public void run() {
            // finish runs before the cancellation check, so it happens for cancelled tasks too.
            request.finish();
            if (request.isCancelled()) {
                return;
            }

            if (response.isSuccess()) {
                request.deliver(response.value);
            } else {
                request.cancel();
            }
        }
    }
}
