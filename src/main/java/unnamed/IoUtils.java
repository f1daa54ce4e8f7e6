/*
 * Copies one stream into another through a buffer and closes resources without letting errors
 * escape.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class IoUtils {

    public static long copy(InputStream in, OutputStream out, int bufSize) throws IOException {
        byte[] buf = new byte[bufSize];
        long total = 0;
        // The loop stops when read returns 0 or -1, and neither stream is closed. The count is the
        // total bytes: 20000 bytes with the 8192 default take three reads.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return copy(in, out, 8192);
    }

    public static void close(Closeable c) {
        close((Object) c);
    }

    /**
     * Closes anything closeable, ignoring null and errors.
     */
    public static void close(Object o) {
        // null and objects that cannot be closed fail this test and are skipped. Any exception
        // thrown by close is dropped.
        if (o instanceof AutoCloseable) {
            try {
                ((AutoCloseable) o).close();
            } catch (Exception ignored) {
            }
        }
    }
}
