package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A named background queue: with at most one thread its tasks run one after another, in order.
 * Idle threads above the core count end after a minute.
 */
public class BackgroundWorker extends ThreadPoolExecutor {

    public BackgroundWorker(final String name, int coreThreads, int maxThreads) {
        super(coreThreads, maxThreads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void post(Runnable task) {
        execute(task);
    }
}
