package unnamed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The app's own downloader. Each task has a key, a download type, a URL and a target file; the
 * listener registered for its type, and the task's own listener if it has one, hear START,
 * PROGRESS, FAILED and SUCCESS. A file is written beside its target (an archive in the temp folder)
 * and moved into place only once it is complete; a file given by a {@link FileInfo} must have its
 * size and md5, and a zip archive is unpacked into the target folder. Progress is kept per key: the
 * bytes written while a task runs, -1 before it starts and once it has ended.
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
        final FileInfo fileInfo;
        final boolean unzip;
        final Listener listener;
        volatile boolean canceled;
        volatile HttpURLConnection connection;

        Task(String key, int type, String path, String url, Object target, FileInfo fileInfo, boolean unzip, Listener listener) {
            this.key = key;
            this.type = type;
            this.path = path;
            this.url = url;
            this.target = target;
            this.fileInfo = fileInfo;
            this.unzip = unzip;
            this.listener = listener;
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
        enqueue(new Task(key, type, destPath, url, target, null, false, null));
    }

    /**
     * Downloads the file that {@code fi} describes to {@code destPath}; it fails unless it has the
     * size and md5 that {@code fi} gives. {@code listener}, when not null, hears the task as the
     * type's listener does.
     */
    public void enqueue(String key, int type, String destPath, FileInfo fi, Object target, Listener listener) {
        enqueue(key, type, destPath, fi, false, target, listener);
    }

    /**
     * As above; with {@code unzip} the file is a zip archive, unpacked into the folder
     * {@code destPath}.
     */
    public void enqueue(String key, int type, String destPath, FileInfo fi, boolean unzip, Object target, Listener listener) {
        enqueue(new Task(key, type, destPath, fi.getUrl(), target, fi, unzip, listener));
    }

    private void enqueue(final Task task) {
        String key = task.key;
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

    /** The type's listener, then the task's own, told alike. */
    private static Listener both(final Listener first, final Listener second) {
        if (second == null) {
            return first;
        }
        return new Listener() {
            public void onStart(Task task) {
                first.onStart(task);
                second.onStart(task);
            }

            public void onProgress(Task task, long bytes) {
                first.onProgress(task, bytes);
                second.onProgress(task, bytes);
            }

            public boolean onFinish(Task task) {
                return first.onFinish(task) & second.onFinish(task);
            }

            public void onFailed(Task task, boolean canceled, String cause) {
                first.onFailed(task, canceled, cause);
                second.onFailed(task, canceled, cause);
            }

            public void onSuccess(Task task) {
                first.onSuccess(task);
                second.onSuccess(task);
            }
        };
    }

    private void download(Task task) {
        Listener listener = both(listeners.get(task.type), task.listener);
        File dest = new File(task.path);
        // an archive waits in the temp folder, not among the folders beside its target
        File part = new File(task.unzip ? System.getProperty("java.io.tmpdir") : dest.getParent(), dest.getName() + ".part");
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
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[1024];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        if (task.canceled) {
                            throw new IOException("canceled");
                        }
                        out.write(buf, 0, n);
                        md5.update(buf, 0, n);
                        bytes += n;
                        progress.put(task.key, bytes);
                        listener.onProgress(task, bytes);
                    }
                }
                if (task.canceled) {
                    throw new IOException("canceled");
                }
                FileInfo fi = task.fileInfo;
                if (fi != null && (bytes != fi.getSize()
                        || !String.format("%032x", new BigInteger(1, md5.digest())).equalsIgnoreCase(fi.getMd5()))) {
                    throw new IOException("size or md5 mismatch");
                }
                if (task.unzip) {
                    unzip(part, dest);
                    part.delete();
                } else if (!part.renameTo(dest)) {
                    throw new IOException("cannot write " + dest);
                }
                if (!listener.onFinish(task)) {
                    throw new IOException("not accepted");
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            LOG.warn("download failed: " + task.key, e);
            part.delete();
            progress.remove(task.key);
            running.remove(task.key);
            listener.onFailed(task, task.canceled, String.valueOf(e.getMessage()));
            return;
        }
        progress.remove(task.key);
        doneTimes.put(task.key, System.currentTimeMillis());
        running.remove(task.key);
        listener.onSuccess(task);
    }

    private static void unzip(File archive, File dir) throws IOException {
        try (ZipFile zip = new ZipFile(archive)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    IoUtils.copy(in, out);
                }
            }
        }
    }
}
