package unnamed;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.RequestFuture;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

/**
 * Stand-in for Glide 3's Volley integration (obfuscated names kept): the loader that fetches a
 * {@link kn}'s URL as an InputStream through a Volley RequestQueue, and its factory {@link a}.
 * Called on a worker thread; it waits for Volley's answer.
 */
public class il {
    private final RequestQueue queue;

    il(RequestQueue queue) {
        this.queue = queue;
    }

    InputStream fetch(kn url) throws Exception {
        final RequestFuture<byte[]> future = RequestFuture.newFuture();
        Request<byte[]> request = new Request<byte[]>(Request.Method.GET, url.toString(), future) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] data) {
                future.onResponse(data);
            }
        };
        future.setRequest(queue.add(request));
        try {
            return new ByteArrayInputStream(future.get());
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** VolleyUrlLoader.Factory: builds loaders over one RequestQueue. */
    public static class a {
        private static RequestQueue queue;
        private final Context context;

        public a(Context context) {
            this.context = context.getApplicationContext();
        }

        il build() {
            synchronized (a.class) {
                if (queue == null) {
                    // Built by hand: Volley.newRequestQueue links the Apache HTTP client, which
                    // the platform no longer has.
                    queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                            new BasicNetwork(new HurlStack()));
                    queue.start();
                }
                return new il(queue);
            }
        }
    }
}
