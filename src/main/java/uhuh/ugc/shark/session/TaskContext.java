/*
 * Carries a duration and a bitrate, both starting at zero, together with a RequestQueue and a
 * TimelineItem that callers set and read through plain getters and setters; nothing here creates
 * or checks them.
 */
package uhuh.ugc.shark.session;

import uhuh.ugc.shark.TimelineItem;
import uhuh.ugc.shark.exec.RequestQueue;

public class TaskContext {
    public int duration;
    public int bitrate;

    private RequestQueue runner;

    private TimelineItem factory;

    public TaskContext() {
        duration = 0;
        bitrate = 0;
    }

    public TimelineItem getFactory() {
        return factory;
    }

    public void setFactory(TimelineItem factory) {
        this.factory = factory;
    }

    public RequestQueue getRunner() {
        return runner;
    }

    public void setRunner(RequestQueue runner) {
        this.runner = runner;
    }
}
