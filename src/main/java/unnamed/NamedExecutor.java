package unnamed;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool of threads named after it ("name-1", "name-2", ...) that also runs periodic tasks.
 */
public class NamedExecutor extends ScheduledThreadPoolExecutor {

    public NamedExecutor(final String name, int threads) {
        super(threads, new ThreadFactory() {
            final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Runs the task after initialDelayMs and then every periodMs.
     */
    public void schedule(Runnable task, long initialDelayMs, long periodMs) {
        scheduleAtFixedRate(task, initialDelayMs, periodMs, TimeUnit.MILLISECONDS);
    }
}
