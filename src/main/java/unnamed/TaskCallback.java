package unnamed;

/**
 * A task for {@link TaskQueue}: started, called on a worker thread, its result handed back on the
 * main thread.
 */
public interface TaskCallback<T> {
    void onStart();

    T call();

    void onResult(T result);
}
