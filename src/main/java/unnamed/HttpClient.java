/*
 * Fetches a URL with GET and returns the whole body as bytes, or, through fetchString, as UTF-8
 * text. Connecting and reading each time out after 15 seconds. Any status outside 200–299 throws
 * an IOException naming the code and the URL. The connection is disconnected whether reading
 * succeeds or throws.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET.
 */
public class HttpClient {

    public static byte[] fetchBytes(String url, String userAgent) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // A null agent leaves the connection's default User-Agent.
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            conn.disconnect();
        }
    }

    public static String fetchString(String url, String userAgent) throws IOException {
        return new String(fetchBytes(url, userAgent), "UTF-8");
    }
}
