/*
 * Each builder wraps its target in a Load and passes it to manager.track on the main thread. begin
 * either serves a cached bitmap at once or fetches on glide's executor and posts the outcome back,
 * where a changed run count drops it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Glide 3's request builders (DrawableTypeRequest, BitmapTypeRequest) and the request
 * behind each target, under the obfuscated member names of GlideManager's chains. The listener and
 * the target hear of the result on the main thread.
 */
public class GlideRequest<R> {
    private static final Logger LOGGER = LoggerFactory.getLogger("GlideRequest");
    private static final Map<ImageView, GlideRequest<?>.Load> VIEW_LOADS = new WeakHashMap<ImageView, GlideRequest<?>.Load>();

    private final hu glide;
    private final hx manager;
    private final String url;
    private final boolean asBitmap;
    private om<String, R> listener;

    GlideRequest(hu glide, hx manager, String url, boolean asBitmap) {
        this.glide = glide;
        this.manager = manager;
        this.url = url;
        this.asBitmap = asBitmap;
    }

    /** asBitmap(): delivers a Bitmap instead of an {@link mm}. */
    public GlideRequest<Bitmap> a_16() {
        return new GlideRequest<Bitmap>(glide, manager, url, true);
    }

    /** dontAnimate(): this loader never animates. */
    public GlideRequest<R> a_13() {
        return this;
    }

    /** A scaling option of the drawable chain; the target view's own scale type scales here. */
    public GlideRequest<R> d() {
        return this;
    }

    /** A scaling option of the bitmap chain; the target's own scaling applies here. */
    public GlideRequest<R> c() {
        return this;
    }

    /** listener(RequestListener). */
    public GlideRequest<R> a(om<String, R> listener) {
        this.listener = listener;
        return this;
    }

    /** into(ImageView): a load still running for the view is dropped. */
    public Target<R> a(ImageView view) {
        GlideRequest<?>.Load previous = VIEW_LOADS.remove(view);
        if (previous != null) {
            previous.clear();
        }
        ViewTarget target = new ViewTarget(view);
        Load load = new Load(target, 0, 0);
        VIEW_LOADS.put(view, load);
        start(load);
        return target;
    }

    /** into(Target). */
    public <Y extends Target<R>> Y a_11(Y target) {
        start(new Load(target, 0, 0));
        return target;
    }

    /** into(width, height): get() waits for the result; call it off the main thread. */
    public Future<R> b(int width, int height) {
        final CompletableFuture<R> future = new CompletableFuture<R>();
        start(new Load(new Target<R>() {
            @Override
            public void a(R resource, or<? super R> animation) {
                future.complete(resource);
            }

            @Override
            public void onLoadFailed(Exception e) {
                future.completeExceptionally(e);
            }
        }, width, height));
        return future;
    }

    private void start(final Load load) {
        // Off the main thread, the load is posted to the main thread through the handler. Glide
        // 3's into(view) and into(target) throw there instead; only its into(width, height) posts
        // like this.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            manager.track(load);
        } else {
            glide.mainHandler.post(() -> manager.track(load));
        }
    }

    private final class ViewTarget implements Target<R> {
        final ImageView view;

        ViewTarget(ImageView view) {
            this.view = view;
        }

        @Override
        public void a(R resource, or<? super R> animation) {
            if (resource instanceof Bitmap) {
                view.setImageBitmap((Bitmap) resource);
            } else {
                view.setImageDrawable((Drawable) resource);
            }
        }

        @Override
        public void onLoadFailed(Exception e) {
        }
    }

    /** One target's load; its state is touched on the main thread only. */
    final class Load {
        private final Target<R> target;
        private final int width;
        private final int height;
        private int run;
        private boolean running;
        private boolean done;

        Load(Target<R> target, int width, int height) {
            this.target = target;
            this.width = width;
            this.height = height;
        }

        void begin() {
            if (running || done) {
                return;
            }
            final String key = url + '@' + width + 'x' + height;
            Bitmap cached = glide.cached(key);
            if (cached != null) {
                deliver(cached, true);
                return;
            }
            running = true;
            final int current = ++run;
            glide.executor.execute(() -> {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = glide.load(url, width, height, key);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                glide.mainHandler.post(() -> {
                    // A pause or clear since this fetch began drops its result.
                    if (current != run || !running) {
                        return;
                    }
                    running = false;
                    if (failure != null) {
                        fail(failure);
                    } else {
                        deliver(result, false);
                    }
                });
            });
        }

        void pause() {
            if (running) {
                running = false;
                run++;
            }
        }

        void clear() {
            pause();
            finish();
        }

        @SuppressWarnings("unchecked")
        private void deliver(Bitmap bitmap, boolean fromMemoryCache) {
            finish();
            R resource = asBitmap ? (R) bitmap : (R) new mm(glide.context.getResources(), bitmap);
            if (listener == null || !listener.onResourceReady(resource, url, target, fromMemoryCache, true)) {
                target.a(resource, null);
            }
        }

        private void fail(Exception e) {
            finish();
            LOGGER.warn("Load failed: " + url, e);
            if (listener == null || !listener.onException(e, url, target, true)) {
                target.onLoadFailed(e);
            }
        }

        private void finish() {
            done = true;
            manager.untrack(this);
            if (target instanceof GlideRequest.ViewTarget) {
                ImageView view = ((GlideRequest<?>.ViewTarget) target).view;
                if (VIEW_LOADS.get(view) == this) {
                    VIEW_LOADS.remove(view);
                }
            }
        }
    }
}
