/*
 * Wraps a task's value and a success flag: the value constructor leaves success true, and the
 * boolean one leaves value null.
 */
package uhuh.ugc.shark.task;

public class Result<T> {
    public T value;
    private boolean success = true;

    public Result(T t) {
        value = t;
    }

    public Result(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public interface ResultCallback<T> {
        void onResult(T value);
    }
}
