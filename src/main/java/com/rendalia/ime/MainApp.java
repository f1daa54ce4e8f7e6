package com.rendalia.ime;

import android.app.Activity;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.rendalia.ime.latin.setup.ShellActivity;
import com.rendalia.service.StatusService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AdComponent;
import unnamed.AdManager;
import unnamed.Analytics;
import unnamed.AppComponents;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AsyncInitializer;
import unnamed.GuideManager;
import unnamed.IaDispatcher;
import unnamed.ImeServiceApi;
import unnamed.ImeSetup;
import unnamed.Initializer;
import unnamed.LogConfigurator;
import unnamed.NamedExecutor;
import unnamed.NetworkStats;
import unnamed.PrefsHelper;
import unnamed.Router;
import unnamed.SkinManager;
import unnamed.hu;

/**
 * Application entry point that runs startup steps in a fixed order, timing and logging each one.
 * Helpers, the crash handler, the router, logging and the ad manager start in every process. The
 * service API, components and deferred work start only in the process whose name equals the
 * package name. It keeps a process-wide singleton, a cache of lazily built components keyed by
 * class, two named executors, and a list of activities that callers register so they can later be
 * finished together. Work is split between onCreate on the main thread, a low-priority background
 * thread, and a task that runs five seconds later.
 */
public class MainApp extends MultiDexApplication {
    public static final boolean USE_DEFAULT_UNCAUGHT_EXCEPTION_HANDLER = false;
    final static String TAG = "MainApp";
    private static MainApp instance = null;
    final Handler mainHandler = new Handler();
    final Map<Class<?>, Object> instances = new ConcurrentHashMap<Class<?>, Object>();
    /**
     * Captured in the constructor, so it holds the id of the thread that created the Application;
     * isMainThread compares against it.
     */
    final long mainThreadId;
    private NamedExecutor commonExecutor = new NamedExecutor("CommonExecutor", 6);
    private NamedExecutor localExecutor = new NamedExecutor("LocalExecutor", 5);
    private List<Activity> activities = new ArrayList<Activity>();
    private String processName;

    public MainApp() {
        this.mainThreadId = Thread.currentThread().getId();
    }

    public static MainApp getInstance() {
        return instance;
    }

    /**
     * A crash on any other thread only prints the stack trace and that thread ends. A crash on the
     * main thread kills the process, with System.exit(10) after killProcess. The handler calls
     * getInstance(), so instance must already be set.
     */
    public static void installUncaughtExceptionHandler() {
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (defaultHandler != null) {
                }

                e.printStackTrace();

                if (MainApp.getInstance().isMainThread(t)) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(10);
                }
            }
        });
    }

    /**
     * 初始化壳
     */
    private void initShell() {
        Router.init(this,
                new Router.RouterConfig.RouterConfigBuilder()
                        .setKey("skey")
                        .setTarget(ShellActivity.class)
                        .build());

        Analytics.init();
    }

    public NamedExecutor getCommonExecutor() {
        return commonExecutor;
    }

    /**
     * Double-checked caching: a lock-free read of the ConcurrentHashMap comes first, then a second
     * read under the map's lock, so concurrent callers build each class at most once. newInstance
     * needs a public no-argument constructor. AdComponent objects are initialised with this
     * application and timed before they are cached. Any failure is logged and returns null without
     * caching, so a later call tries again; a null class also returns null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getComponent(Class<T> clz) {
        if (clz == null)
            return null;

        Object obj = instances.get(clz);
        if (obj != null)
            return (T) obj;

        // Default name for the log lines; it is replaced by an AdComponent's own name when that is
        // non-null.
        String name = clz.getSimpleName();
        try {
            synchronized (instances) {
                obj = instances.get(clz);
                if (obj == null) {
                    long t = System.currentTimeMillis();
                    obj = clz.newInstance();
                    if (obj instanceof AdComponent) {
                        AdComponent component = (AdComponent) obj;
                        name = component.getName();
                        if (name == null) {
                            name = clz.getSimpleName();
                        }
                        component.init(this);
                        Log.i(TAG, name + ":init used:" + (System.currentTimeMillis() - t) + "ms");
                    }
                    instances.put(clz, obj);
                }
            }

            return (T) obj;
        } catch (Throwable e) {
            Log.w(TAG, name + ":init exception", e);
            return null;
        }
    }

    void startAsyncInit() {
        // Posting defers the thread's start until the looper of the thread that built this object
        // runs the task. When posted from onCreate on that same thread, this happens only after
        // onCreate returns.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread initTh = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            asyncInit();
                        }
                    });
                    initTh.setPriority(Thread.MIN_PRIORITY);
                    initTh.start();
                } catch (Exception e) {
                    Log.w(TAG, "startAsyncInit ", e);
                }
            }
        });
    }

    public void addActivity(Activity a) {
        activities.add(a);
    }

    /**
     * Compares exact runtime classes, so subclasses of clz keep running; an exception in the loop
     * is printed and the remaining activities are skipped.
     */
    public void finishActivitiesOfClass(Class<? extends Activity> clz) {
        try {
            for (Activity a : activities) {
                if (a.getClass() == clz) {
                    a.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * processName is only assigned in onCreate, and equals(null) is false, so this returns false
     * before that point.
     */
    public boolean isMainProcess() {
        return getPackageName().equals(processName);
    }

    public boolean isMainThread(Thread thread) {
        return thread != null && thread.getId() == mainThreadId;
    }

    public NamedExecutor getLocalExecutor() {
        return localExecutor;
    }

    void asyncInit() {
        try {
            AsyncInitializer.init();
        } catch (Exception e) {
            Log.w(TAG, "asyncInit ", e);
        }
    }

    public void removeActivity(Activity a) {
        try {
            activities.remove(a);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onDelayedInit() {
        try {
            // Each step is timed on its own; an exception in initSkinPush skips
            // StatusService.startInit.
            long t = System.currentTimeMillis();
            SkinManager.getInstance().initSkinPush();
            Log.i(TAG, "SkinMgr.initSkinPush used:" + (System.currentTimeMillis() - t) + "ms");

            t = System.currentTimeMillis();
            StatusService.startInit(this);
            Log.i(TAG, "StatusService.init used:" + (System.currentTimeMillis() - t) + "ms");
        } catch (Exception e) {
            Log.w(TAG, "onDelayedInit ", e);
        }
    }

    public void finishAllActivities() {
        for (Activity a : activities) {
            a.finish();
        }
    }

    @Override
    public void onCreate() {
        // t covers all of onCreate and is read in finally, so the total is logged and reported
        // even when a step throws or a secondary process returns early.
        long t = System.currentTimeMillis();
        try {
            long t2 = System.currentTimeMillis();
            super.onCreate();
            Log.i(TAG, "super.onCreate used:" + (System.currentTimeMillis() - t2) + "ms");

            t2 = System.currentTimeMillis();
            PrefsHelper.init(this);
            Log.i(TAG, "PrefMgr.init used:" + (System.currentTimeMillis() - t2) + "ms");

            // Set before installUncaughtExceptionHandler, whose handler calls getInstance().
            instance = this;

            t2 = System.currentTimeMillis();
            processName = AppUtils.getProcessName(this);
            Log.i(TAG, "getProcessName used:" + (System.currentTimeMillis() - t2) + "ms");

            t2 = System.currentTimeMillis();
            installUncaughtExceptionHandler();
            Log.i(TAG, "setDefaultUncaughtExceptionHandler used:" + (System.currentTimeMillis() - t2) + "ms");

            initShell();

            t2 = System.currentTimeMillis();
            // Depends on processName from the step above.
            LogConfigurator.configure(this, processName);
            LogConfigurator.configure(false);
            Log.i(TAG, "LogUtil.configureLogbackDirectly used:" + (System.currentTimeMillis() - t2) + "ms");

            t2 = System.currentTimeMillis();
            IaDispatcher.init(this);
            Log.i(TAG, "UIUtil.init used:" + (System.currentTimeMillis() - t2) + "ms");

            NetworkStats.init();

            t2 = System.currentTimeMillis();
            AdManager.getInstance();
            Log.i(TAG, "AdMgr.init used:" + (System.currentTimeMillis() - t2) + "ms");

            // Everything below runs only in the main process; the finally block still reports
            // timing for the others.
            if (!isMainProcess())
                return;

            Log.i(TAG, "AppConstants: " + AppConstants.describe());

            t2 = System.currentTimeMillis();
            ImeServiceApi api = ImeServiceApi.get();
            api.setIndexPath("/index.php");
            api.setPage("/index");
            api.setParam("");
            // Both timeouts are 60 * 1000 = 60000 ms.
            api.setConnectTimeout(60 * 1000);
            api.setReadTimeout(60 * 1000);
            api.init(api);

            Log.i(TAG, "ImeServiceApi.init used:" + (System.currentTimeMillis() - t2) + "ms");

            // Only posts a task, so the background thread starts after onCreate has returned,
            // while the synchronous steps below run now.
            startAsyncInit();

            //初始化主要组件(非异步)
            AppComponents.initAll();
            SkinManager.getInstance();
            Initializer.init();
            ImeSetup.init();

            t2 = System.currentTimeMillis();
            GuideManager.getInstance().checkImeIconState();
            Log.i(TAG, "GuideMgr.init checkImeIconState used:" + (System.currentTimeMillis() - t2) + "ms");

            // onDelayedInit runs on the main handler 5 * 1000 = 5000 ms after this post.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDelayedInit();
                }
            }, 5 * 1000);
        } catch (Throwable e) {
            // Logged and then rethrown, so a startup failure still reaches the framework instead
            // of leaving the app partly initialised.
            Log.w(TAG, "onCreate ", e);
            throw e;
        } finally {
            Log.i(TAG, "onCreate:" + processName + ":" + (System.currentTimeMillis() - t) + "ms");
            Analytics.instance.report(System.currentTimeMillis() - t, processName);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Runs on every low-memory callback, in whichever process receives it.
        AsyncInitializer.onLowMemory();
        hu.a(this).a_20();
    }
}
