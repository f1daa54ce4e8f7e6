package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Glide 3's RequestManager (obfuscated names kept): starts the loads made through it
 * unless paused, and follows the lifecycle it is tied to. Used on the main thread.
 */
public class hx {
    private final Context context;
    private final Set<GlideRequest<?>.Load> requests = new LinkedHashSet<GlideRequest<?>.Load>();
    private boolean paused;

    /** A null lifecycle is the application's own, which never stops. */
    hx(Context context, nn lifecycle) {
        this.context = context.getApplicationContext();
        if (lifecycle != null) {
            lifecycle.addListener(this);
        }
    }

    /** load(String): a request for the image at the URL, delivered as an {@link mm}. */
    public GlideRequest<mm> a(String url) {
        return new GlideRequest<mm>(hu.a(context), this, url, false);
    }

    /** pauseRequests: running loads stop and wait for {@link #d()}. */
    public void e() {
        paused = true;
        for (GlideRequest<?>.Load load : new ArrayList<GlideRequest<?>.Load>(requests)) {
            load.pause();
        }
    }

    /** resumeRequests: starts every load not yet done. */
    public void d() {
        paused = false;
        for (GlideRequest<?>.Load load : new ArrayList<GlideRequest<?>.Load>(requests)) {
            load.begin();
        }
    }

    /** onLowMemory. */
    public void a_10() {
        hu.a(context).a_20();
    }

    /** onTrimMemory. */
    public void a(int level) {
        hu.a(context).trimMemory(level);
    }

    void track(GlideRequest<?>.Load load) {
        requests.add(load);
        if (!paused) {
            load.begin();
        }
    }

    void untrack(GlideRequest<?>.Load load) {
        requests.remove(load);
    }

    /** Drops every load; their results are not delivered. */
    void clear() {
        for (GlideRequest<?>.Load load : new ArrayList<GlideRequest<?>.Load>(requests)) {
            load.clear();
        }
    }
}
