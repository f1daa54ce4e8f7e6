package unnamed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's own downloader. Each task has a key, a download type, a URL and a target file; the
 * listener registered for its type hears START, PROGRESS, FAILED and SUCCESS. A file is written
 * beside its target and moved into place only once it is complete. Progress is kept per key: the
 * bytes written while a task runs, its length once done, -1 before and after a failure or a cancel.
 */
public class DownloadManager {
    private static final Logger LOG = LoggerFactory.getLogger("DownloadMgr");
    private static final DownloadManager instance = new DownloadManager();

    public interface Listener {
        void onStart(Task task);

        void onProgress(Task task, long bytes);

        /** Runs on the download thread once the file is in place; false fails the task. */
        boolean onFinish(Task task);

        void onFailed(Task task, boolean canceled, String cause);

        void onSuccess(Task task);
    }

    public static class Task {
        public final String key;
        public final int type;
        public final String path;
        public final String url;
        public final Object target;
        /** The length in bytes, once the server has given it. */
        public Object tag;
        volatile boolean canceled;
        volatile HttpURLConnection connection;

        Task(String key, int type, String path, String url, Object target) {
            this.key = key;
            this.type = type;
            this.path = path;
            this.url = url;
            this.target = target;
        }
    }

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Map<Integer, Listener> listeners = new ConcurrentHashMap<>();
    private final Map<String, Task> running = new ConcurrentHashMap<>();
    private final Map<String, Long> progress = new ConcurrentHashMap<>();
    private final Map<String, Long> doneTimes = new ConcurrentHashMap<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    /** Sets the listener of a download type; a type is enqueued only once it has one. */
    public void registerListener(int type, Listener listener) {
        listeners.put(type, listener);
    }

    /**
     * Starts downloading {@code url} to {@code destPath} under {@code key}; does nothing while a task
     * with that key runs.
     */
    public void enqueue(String key, int type, String destPath, String url, Object target) {
        final Task task = new Task(key, type, destPath, url, target);
        if (running.putIfAbsent(key, task) != null) {
            return;
        }
        progress.put(key, 0L);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    /** Stops the task under {@code key} at once; its listener hears a canceled failure. */
    public void cancel(String key) {
        Task task = running.get(key);
        if (task != null) {
            task.canceled = true;
            HttpURLConnection conn = task.connection;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public boolean isRunning(String key) {
        return running.containsKey(key);
    }

    public long getProgress(String key) {
        Long p = progress.get(key);
        return p == null ? -1 : p;
    }

    /** When the download under {@code key} last completed, or 0. */
    public long getDownloadTime(String key) {
        Long t = doneTimes.get(key);
        return t == null ? 0 : t;
    }

    private void download(Task task) {
        Listener listener = listeners.get(task.type);
        File dest = new File(task.path);
        File part = new File(task.path + ".part");
        listener.onStart(task);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
            task.connection = conn;
            try {
                if (task.canceled) {
                    throw new IOException("canceled");
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("server answered " + code);
                }
                task.tag = conn.getContentLengthLong();
                dest.getParentFile().mkdirs();
                long bytes = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[1024];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        if (task.canceled) {
                            throw new IOException("canceled");
                        }
                        out.write(buf, 0, n);
                        bytes += n;
                        progress.put(task.key, bytes);
                        listener.onProgress(task, bytes);
                    }
                }
                if (task.canceled) {
                    throw new IOException("canceled");
                }
                if (!part.renameTo(dest)) {
                    throw new IOException("cannot write " + dest);
                }
                if (!listener.onFinish(task)) {
                    throw new IOException("not accepted");
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            LOG.warn("download failed: " + task.key, e);
            part.delete();
            progress.remove(task.key);
            running.remove(task.key);
            listener.onFailed(task, task.canceled, String.valueOf(e.getMessage()));
            return;
        }
        progress.put(task.key, dest.length());
        doneTimes.put(task.key, System.currentTimeMillis());
        running.remove(task.key);
        listener.onSuccess(task);
    }
}
