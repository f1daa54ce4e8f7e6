package unnamed;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.LruCache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Glide 3's Glide (obfuscated names kept): the app's one image loader. On first use
 * it creates the modules ({@link nz}) that the manifest names by meta-data with the value
 * "GlideModule" and lets them register their model loaders. A load fetches its URL through the
 * loader registered for {@link kn} to InputStream (a file: URL is read from the file), decodes it with BitmapFactory on a worker
 * thread and keeps the Bitmap in a memory cache.
 */
public class hu {
    private static hu instance;

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "image-load");
        thread.setDaemon(true);
        return thread;
    });
    final Context context;
    private final Map<String, il> loaders = new ConcurrentHashMap<String, il>();
    private final LruCache<String, Bitmap> memoryCache;

    private hu(Context context) {
        this.context = context;
        memoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** get(Context): the loader, set up by the manifest's modules on first use. */
    public static synchronized hu a(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            hu glide = new hu(app);
            List<nz> modules = readModules(app);
            hv builder = new hv();
            for (nz module : modules) {
                module.a(app, builder);
            }
            for (nz module : modules) {
                module.a(app, glide);
            }
            instance = glide;
        }
        return instance;
    }

    /** with(Context): a request manager for an activity's lifecycle, or the application's. */
    public static hx a_10(Context context) {
        return nw.a().a_10(context);
    }

    /** with(Fragment): a request manager for the fragment's lifecycle. */
    public static hx a(Fragment fragment) {
        return nw.a().a(fragment);
    }

    /** register(model class, data class, loader factory). */
    public <T, Y> void a(Class<T> modelClass, Class<Y> dataClass, il.a factory) {
        loaders.put(key(modelClass, dataClass), factory.build());
    }

    /** clearMemory. */
    public void a_20() {
        memoryCache.evictAll();
    }

    /** From TRIM_MEMORY_BACKGROUND up the memory cache is emptied, below that halved. */
    void trimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            memoryCache.evictAll();
        } else {
            memoryCache.trimToSize(memoryCache.size() / 2);
        }
    }

    Bitmap cached(String key) {
        return memoryCache.get(key);
    }

    /**
     * Fetches and decodes on the calling worker thread. With a size, the image is sampled down by
     * powers of two as long as it stays at least that large.
     */
    Bitmap load(String url, int width, int height, String key) throws Exception {
        il loader = loaders.get(key(kn.class, InputStream.class));
        if (loader == null) {
            throw new IllegalStateException("No model loader registered for URLs");
        }
        byte[] data;
        // Local files are read as Glide reads them, without the network.
        try (InputStream in = url.startsWith("file:") ? new FileInputStream(Uri.parse(url).getPath())
                : loader.fetch(new kn(url))) {
            data = in.readAllBytes();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode the image at " + url);
        }
        memoryCache.put(key, bitmap);
        return bitmap;
    }

    private static String key(Class<?> modelClass, Class<?> dataClass) {
        return modelClass.getName() + "->" + dataClass.getName();
    }

    private static List<nz> readModules(Context context) {
        List<nz> modules = new ArrayList<nz>();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                for (String name : info.metaData.keySet()) {
                    if ("GlideModule".equals(info.metaData.get(name))) {
                        modules.add((nz) Class.forName(name).getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the manifest's GlideModules", e);
        }
        return modules;
    }
}
