package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background tasks: onPreExecute on the caller's thread, doInBackground on a worker at the
 * given thread priority, onPostExecute on the main thread.
 */
public class TaskExecutor {
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void execute(final BackgroundTask<T> task, final int priority) {
        task.onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(priority);
                final T result = task.doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(result);
                    }
                });
            }
        });
    }
}
