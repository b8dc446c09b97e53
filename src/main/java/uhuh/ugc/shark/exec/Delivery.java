/*
 * Hands a task's result or failure back to the task.
 */
package uhuh.ugc.shark.exec;

import uhuh.ugc.shark.task.Result;
import uhuh.ugc.shark.task.Task;

public interface Delivery {
    void postResponse(Task<?> request, Result<?> response);

    void postError(Task<?> task);
}
