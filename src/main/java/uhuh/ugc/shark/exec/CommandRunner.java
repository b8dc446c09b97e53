/*
 * Turns a task into Options describing how running its command went.
 */
package uhuh.ugc.shark.exec;

import uhuh.ugc.shark.task.Options;
import uhuh.ugc.shark.task.Task;

public interface CommandRunner {
    public abstract Options execute(Task<?> task);
}
