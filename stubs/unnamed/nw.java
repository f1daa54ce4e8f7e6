package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.manager.RequestManagerFragment;
import com.bumptech.glide.manager.SupportRequestManagerFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Glide 3's RequestManagerRetriever (obfuscated names kept): finds or adds the
 * view-less request-manager fragment of a fragment manager and ties a request manager ({@link hx})
 * to that fragment's lifecycle. Off the main thread, and for other contexts, the application's
 * request manager is used. Fragments added but not yet attached are remembered until the
 * transaction has run, so one fragment manager never gets two.
 */
public class nw {
    private static final String TAG = "com.bumptech.glide.manager";
    private static final nw INSTANCE = new nw();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<android.app.FragmentManager, RequestManagerFragment> pending =
            new HashMap<android.app.FragmentManager, RequestManagerFragment>();
    private final Map<android.support.v4.app.FragmentManager, SupportRequestManagerFragment> pendingSupport =
            new HashMap<android.support.v4.app.FragmentManager, SupportRequestManagerFragment>();
    private hx applicationManager;

    /** get(). */
    public static nw a() {
        return INSTANCE;
    }

    hx a_10(Context context) {
        // A null context is not rejected here, unlike Glide, which throws
        // IllegalArgumentException; in this stub it falls through to the application manager,
        // whose constructor then throws a NullPointerException.
        if (Looper.myLooper() == Looper.getMainLooper() && !(context instanceof Application)) {
            // Unlike Glide, which throws IllegalArgumentException for an activity that is already
            // destroyed, this stub makes no such check and ties a request manager to its fragment
            // anyway.
            if (context instanceof FragmentActivity) {
                return supportManager(context, ((FragmentActivity) context).getSupportFragmentManager());
            } else if (context instanceof Activity) {
                return manager(context, ((Activity) context).getFragmentManager());
            } else if (context instanceof ContextWrapper) {
                return a_10(((ContextWrapper) context).getBaseContext());
            }
        }
        return applicationManager(context);
    }

    hx a(Fragment fragment) {
        if (fragment.getActivity() == null) {
            throw new IllegalArgumentException("The fragment is not attached");
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return applicationManager(fragment.getActivity());
        }
        return supportManager(fragment.getActivity(), fragment.getChildFragmentManager());
    }

    /** getRequestManagerFragment. */
    public RequestManagerFragment a(final android.app.FragmentManager fm) {
        RequestManagerFragment fragment = (RequestManagerFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = pending.get(fm);
            if (fragment == null) {
                fragment = new RequestManagerFragment();
                pending.put(fm, fragment);
                fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                mainHandler.post(() -> pending.remove(fm));
            }
        }
        return fragment;
    }

    /** getSupportRequestManagerFragment. */
    public SupportRequestManagerFragment a(final android.support.v4.app.FragmentManager fm) {
        SupportRequestManagerFragment fragment = (SupportRequestManagerFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = pendingSupport.get(fm);
            if (fragment == null) {
                fragment = new SupportRequestManagerFragment();
                pendingSupport.put(fm, fragment);
                fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                mainHandler.post(() -> pendingSupport.remove(fm));
            }
        }
        return fragment;
    }

    private hx manager(Context context, android.app.FragmentManager fm) {
        RequestManagerFragment fragment = a(fm);
        hx manager = fragment.a();
        if (manager == null) {
            manager = new hx(context, fragment.a_10());
            fragment.a(manager);
        }
        return manager;
    }

    private hx supportManager(Context context, android.support.v4.app.FragmentManager fm) {
        SupportRequestManagerFragment fragment = a(fm);
        hx manager = fragment.a();
        if (manager == null) {
            manager = new hx(context, fragment.a_10());
            fragment.a(manager);
        }
        return manager;
    }

    private synchronized hx applicationManager(Context context) {
        if (applicationManager == null) {
            applicationManager = new hx(context, null);
        }
        return applicationManager;
    }
}
