package uhuh.ugc.shark.session;

import uhuh.ugc.shark.TimelineItem;

/**
 * duration and bitrate start at 0; runner and factory stay null until set.
 */
public class TaskContext {
    public int duration;
    public int bitrate;

    private TaskRunner runner;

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

    public TaskRunner getRunner() {
        return runner;
    }

    public void setRunner(TaskRunner runner) {
        this.runner = runner;
    }
}
