package unnamed;

import android.os.Handler;

/**
 * Runs a callback on a handler again and again until it asks to stop.
 */
public class RepeatingTask {

    public interface TimerCallback {
        /**
         * @return true to stop repeating
         */
        boolean onTick();
    }

    private final Handler handler;
    private final TimerCallback callback;
    private long intervalMs;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!callback.onTick()) {
                handler.postDelayed(this, intervalMs);
            }
        }
    };

    public RepeatingTask(Handler handler, TimerCallback callback, long intervalMs) {
        this.handler = handler;
        this.callback = callback;
        this.intervalMs = intervalMs;
    }

    public void setInterval(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public void start(long initialDelayMs) {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, initialDelayMs);
    }
}
