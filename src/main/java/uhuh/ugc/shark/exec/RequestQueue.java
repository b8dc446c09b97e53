package uhuh.ugc.shark.exec;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import uhuh.ugc.shark.task.Task;

public class RequestQueue {
    private final ArrayList<Task<?>> enqueued;
    private LinkedBlockingQueue<Task<?>> pending = new LinkedBlockingQueue<>();

    private CommandDispatcher dispatcher;

    RequestQueue(CommandRunner runner, Delivery delivery) {
        enqueued = new ArrayList<>();
        dispatcher = new CommandDispatcher(pending, runner, delivery);
    }

    public void start() {
        dispatcher.start();
    }

    public void stop() {
        dispatcher.interrupt();
    }

    /**
     * Adds a Request to the dispatch queue.
     *
     * @param request The request to service
     */
    public void add(Task<?> request) {
        // Tag the request as belonging to this queue and add it to the set of current requests.
        request.setRequestQueue(this);

        // A task equal to one not yet finished (same command) is still tagged with this queue,
        // then ignored.
        synchronized (enqueued) {
            if (enqueued.contains(request)) {
                return;
            }
            enqueued.add(request);
        }

        // One dispatcher thread takes tasks, so they run one at a time in the order they were
        // added.
        pending.add(request);
    }

    /**
     * Called once the task's result is delivered, so an equal task added later runs.
     */
    public void finish(Task<?> request) {
        synchronized (enqueued) {
            enqueued.remove(request);
        }
    }
}
