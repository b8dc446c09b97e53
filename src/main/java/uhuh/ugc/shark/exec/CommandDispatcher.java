package uhuh.ugc.shark.exec;

import java.util.concurrent.BlockingQueue;

import uhuh.ugc.shark.task.Options;
import uhuh.ugc.shark.task.Result;
import uhuh.ugc.shark.task.Task;

/**
 * Processes the command queue
 */
class CommandDispatcher extends Thread {

    /**
     * The queue of requests to service.
     */
    private final BlockingQueue<Task<?>> queue;

    /**
     * Used for telling us to die.
     */
    private volatile boolean quit = false;

    private final Delivery delivery;

    private final CommandRunner runner;

    /**
     * Creates a dispatcher.
     */
    CommandDispatcher(BlockingQueue<Task<?>> queue, CommandRunner runner, Delivery delivery) {
        this.queue = queue;
        this.runner = runner;
        this.delivery = delivery;
    }

    @Override
    public void interrupt() {
        quit = true;
        super.interrupt();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // interrupt() sets quit, which ends the loop, also when the running task swallowed the
        // interrupt (the runner's waitFor catches it).
        while (!quit) {
            try {
                takeNext();
            } catch (InterruptedException e) {
                if (quit) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void takeNext() throws InterruptedException {
        Task<?> request = queue.take();

        processRequest(request);
    }

    private void processRequest(Task<?> request) {
        try {
            // A task cancelled before it starts is dropped with no callback at all.
            if (request.isCancelled()) {
                return;
            }

            Options options = runner.execute(request);
            if (!options.isEnabled()) {
                delivery.postError(request);
                return;
            }

            // Convert the run outcome into a result and post it back to the user.
            Result<?> response = request.execute(options);
            delivery.postResponse(request, response);

        } catch (Exception e) {
            delivery.postError(request);
        }
    }
}
