package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Glide 3's ActivityFragmentLifecycle (obfuscated name kept): a request-manager
 * fragment's start, stop and destroy, handed on to the request managers tied to it. A manager
 * tied before the start waits paused.
 */
public class nn {
    private final Set<hx> managers = new LinkedHashSet<hx>();
    private boolean started;
    private boolean destroyed;

    void addListener(hx manager) {
        managers.add(manager);
        if (destroyed) {
            manager.clear();
        } else if (started) {
            manager.d();
        } else {
            manager.e();
        }
    }

    /** onStart: resumes the requests. */
    public void a() {
        started = true;
        for (hx manager : new ArrayList<hx>(managers)) {
            manager.d();
        }
    }

    /** onStop: pauses the requests. */
    public void b() {
        started = false;
        for (hx manager : new ArrayList<hx>(managers)) {
            manager.e();
        }
    }

    /** onDestroy: clears the requests. */
    public void c() {
        destroyed = true;
        for (hx manager : new ArrayList<hx>(managers)) {
            manager.clear();
        }
    }
}
