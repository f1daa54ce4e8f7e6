package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on a worker thread: onStart on the caller's thread, call on the
 * worker at the given thread priority, onResult on the main thread.
 */
public class TaskQueue {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void submit(final TaskCallback<T> task, final int priority) {
        task.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(priority);
                final T result = task.call();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onResult(result);
                    }
                });
            }
        });
    }
}
