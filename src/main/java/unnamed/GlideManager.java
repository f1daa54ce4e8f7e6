/*
 * Loads images by URL into views or callbacks. Each public load, preload and loadBitmap call
 * replaces the shared requestManager with a new one from hu, keyed by the given Context or
 * Fragment. It then chains calls on it that end at an ImageView, a listener plus ImageView, a
 * callback, or get(). Views that are not ImageViews go through a callback that sets the delivered
 * resource as the view's background. pauseRequests, resumeRequests and the scroll listener act on
 * whichever requestManager the latest load stored, and do nothing before the first load.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.rendalia.ime.MainApp;

import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlideManager implements AdComponent {
    private static final Logger LOGGER = LoggerFactory.getLogger("GlideMgr");

    /**
     * Overwritten by every load, preload and loadBitmap, so the last caller's Context or Fragment
     * decides which object pause and resume reach.
     */
    private hx requestManager;

    @Override
    public String getName() {
        return "GlideMgr";
    }

    @Override
    public void init(Context context) {
    }

    public static GlideManager getInstance() {
        return MainApp.getInstance().getComponent(GlideManager.class);
    }

    private void loadInto(Context context, String url, int placeHolderRes, ImageView target) {
        // Set before the request chain runs, so the view shows the placeholder at once.
        target.setImageResource(placeHolderRes);
        requestManager = hu.a_10(context);
        requestManager
                .a(url)
                .a_13()
                .d()
                .a(target);
    }

    private void loadInto(Context context, String url, ImageView target) {
        requestManager = hu.a_10(context);
        requestManager
                .a(url)
                .a_13()
                .d()
                .a(target);
    }

    private void loadInto(Fragment fragment, String url, int placeholder, ImageView view) {
        view.setImageResource(placeholder);
        requestManager = hu.a(fragment);
        requestManager
                .a(url)
                .a_13()
                .d()
                .a(view);
    }

    private void loadInto(Fragment fragment, String url, ImageView view) {
        requestManager = hu.a(fragment);
        requestManager
                .a(url)
                .a_13()
                .d()
                .a(view);
    }

    public void load(final Fragment fragment, String url, int placeholder, final View view) {
        // An ImageView goes to loadInto. Any other View is routed through the callback overload,
        // so the result becomes its background.
        if (view instanceof ImageView) {
            loadInto(fragment, url, placeholder, (ImageView) view);
        } else {
            load(fragment, url, placeholder, new pc<mm>() {
                @Override
                public void a(mm resource, or animation) {
                    // Replaces any background the view already had.
                    view.setBackgroundDrawable(resource);
                }
            });
        }
    }

    public void load(Fragment fragment, String url, int placeholder, pc<mm> callback) {
        requestManager = hu.a(fragment);
        requestManager
                .a(url)
                .a_13()
                .d()
                .a_11(callback);
    }

    public void load(final Fragment fragment, String url, final View view) {
        if (view instanceof ImageView) {
            loadInto(fragment, url, (ImageView) view);
        } else {
            load(fragment, url, new pc<mm>() {
                @Override
                public void a(mm resource, or animation) {
                    view.setBackgroundDrawable(resource);
                }
            });
        }
    }

    public void load(Fragment fragment, String url, pc<mm> callback) {
        requestManager = hu.a(fragment);
        requestManager
                .a(url)
                .a_13()
                .d()
                .a_11(callback);
    }

    public void load(final Context context, String url, int placeholder, final View view) {
        if (view instanceof ImageView) {
            loadInto(context, url, placeholder, (ImageView) view);
        } else {
            load(context, url, placeholder, new pc<mm>() {
                @Override
                public void a(mm resource, or animation) {
                    view.setBackgroundDrawable(resource);
                }
            });
        }
    }

    public void load(Context context, String url, int placeHolderRes, pc<mm> callback) {
        requestManager = hu.a_10(context);
        requestManager
                .a(url)
                .a_13()
                .d()
                .a_11(callback);
    }

    /**
     * Same chain as the loadInto methods, with the listener added through a before the target.
     */
    public void load(Context context, String url, ImageView target, om<String, mm> listener) {
        requestManager = hu.a_10(context);
        requestManager
                .a(url)
                .a_13()
                .d()
                .a(listener)
                .a(target);
    }

    public void load(Context context, String url, pc<mm> callback) {
        requestManager = hu.a_10(context);
        requestManager
                .a(url)
                .a_13()
                .d()
                .a_11(callback);
    }

    public void load(Context context, String url, final View view) {
        if (view instanceof ImageView) {
            loadInto(context, url, (ImageView) view);
        } else {
            load(context, url, new pc<mm>() {

                @Override
                public void a(mm resource, or animation) {
                    view.setBackgroundDrawable(resource);
                }
            });
        }
    }

    public void attachScrollListener(AbsListView absListView) {
        // Does nothing before any load has stored a requestManager. Otherwise it replaces the
        // list's existing scroll listener, since AbsListView holds only one.
        if (absListView == null || requestManager == null) {
            return;
        }
        absListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling makes the same call as pauseRequests; idle and touch scrolling make the
                // same call as resumeRequests.
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        if (requestManager != null) {
                            requestManager.e();
                        }
                        break;
                    case SCROLL_STATE_IDLE:
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (requestManager != null) {
                            requestManager.d();
                        }
                        break;
                }

            }

            // Left empty: only scroll-state changes pause or resume requests.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

    }

    /**
     * Has no effect until some load has stored a requestManager.
     */
    public void pauseRequests(){
        if (requestManager!=null){
            requestManager.e();
        }
    }

    public void resumeRequests(){
        if (requestManager!=null){
            requestManager.d();
        }
    }

    /**
     * The callback here is typed for Bitmap, unlike the load callbacks, and the chain adds a_16
     * and ends with c.
     */
    public void preload(Context context, String url, pc<Bitmap> callback) {
        requestManager = hu.a_10(context);
        requestManager
                .a(url)
                .a_16()
                .a_13()
                .c()
                .a_11(callback);
    }

    public void preload(Fragment fragment, String url, pc<Bitmap> callback) {
        requestManager = hu.a(fragment);
        requestManager
                .a(url)
                .a_16()
                .a_13()
                .c()
                .a_11(callback);
    }

    /**
     * Passes desWidth and desHeight to b, then waits on get() in the calling thread. Returns null
     * if the wait is interrupted or the request fails.
     */
    public Bitmap loadBitmap(Context context, String url, int desWidth, int desHeight) {
        requestManager = hu.a_10(context);
        try {
            return requestManager
                    .a(url)
                    .a_16()
                    .a_13()
                    .b(desWidth, desHeight)
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that catching InterruptedException clears, so code
            // further up the call stack can still see it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }
}
