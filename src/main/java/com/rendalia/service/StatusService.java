/*
 * Tracks two flags reported by ImeUtils, keyboard enabled and keyboard activated, and reports them
 * as broadcasts limited to this app's own package. startInit sends ACTION_INIT to this
 * IntentService. That handler seeds any missing baseline values in the "status" preferences file
 * and arms a repeating alarm. Each alarm delivers ACTION_SCHEDULE_CHECK, which compares fresh
 * readings against the stored values, sends a changed or an unchanged broadcast, and then
 * overwrites the stored values. Both actions run one at a time on the IntentService worker thread.
 */
package com.rendalia.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ImeUtils;
import unnamed.StringUtils;

/**
 * 维护IME的状态，包括是否启用，是否激活等，当状态发生变化的时候需要提供广播通知
 * 一个IME会从创建到销毁经历如下流程:
 * 1. 系统设置, 未启用 --> 启用 -/-> 禁用, 对应广播通知:
 * - ACTION_IME_STATUS_CHANGED ime_enabled: true/false
 * 2. 软键盘弹出, 未激活 --> 激活 -/-> 未激活, 对应广播通知:
 * - ACTION_IME_STATUS_CHANGED ime_activated: true/false
 * - ACTION_IME_STATUS ime_activated: true/false
 */
@SuppressWarnings("unused")
public class StatusService extends IntentService {
    // 系统键盘启用、禁用、激活、离开状态发生变化时的通知
    public static final String ACTION_IME_STATUS_CHANGED = "com.mob.skeyboard.status.IME_STATUS_CHANGED";

    // 系统键盘状态无变化时的状态通知
    public static final String ACTION_IME_STATUS = "com.mob.skeyboard.status.IME_STATUS";
    // 初始化系统键盘状态
    public static final String ACTION_INIT = "com.mob.skeyboard.status.INIT";
    // 定时检查系统键盘状态
    public static final String ACTION_SCHEDULE_CHECK = "com.mob.skeyboard.status.SCHEDULE_CHECK";
    // 首选项文件
    static final String PREF_FILE = "status";
    static final Logger logger = LoggerFactory.getLogger("StatusService");
    // 上次是否启用
    public static String lastImeEnabledKey = "last_ime_enabled";
    // 上次是否激活
    public static String lastImeActivatedKey = "last_ime_activated";
    // 当前是否启用
    public static String imeEnabledKey = "ime_enabled";
    // 当前是否激活
    public static String imeActivatedKey = "ime_activated";
    // 记录当前正在使用的软键盘package name
    public static String currentImePackageNameKey = "current_ime_package_name";

    /**
     * IntentService needs a no-argument constructor so the system can create it; the name passed
     * up labels its worker thread.
     */
    public StatusService() {
        super("StatusService");
    }

    /**
     * Any exception from startService is logged and swallowed, so callers never see a failure; the
     * actual work happens later in onHandleIntent under ACTION_INIT.
     */
    public static void startInit(Context context) {
        try {
            Intent intent = new Intent(context, StatusService.class);
            intent.setAction(ACTION_INIT);
            context.startService(intent);
        } catch (Exception e) {
            logger.warn("init", e);
        }
    }

    /**
     * True only when the intent is non-null, carries an extras bundle, and that bundle contains
     * the key, even if the value stored under it is null.
     */
    public static boolean hasExtra(final Intent intent, final String key) {
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey(key);
    }

    private static void scheduleCheck(Context context) {
        try {
            Intent intent = new Intent(context, StatusService.class);
            intent.setAction(ACTION_SCHEDULE_CHECK);

            // The same component, action and request code 0 yield the same PendingIntent each
            // time, so cancel removes any alarm armed by an earlier init and only one repeating
            // check remains.
            PendingIntent pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pIntent);
            // First fires 60 000 ms from now on the elapsed-realtime clock, waking the device if
            // needed, then repeats every 60 000 ms, each time starting this service with
            // ACTION_SCHEDULE_CHECK.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000, 60 * 1000, pIntent);
        } catch (Exception e) {
            logger.warn("scheduleCheck", e);
        }
    }

    /**
     * Maps the DEFAULT_INPUT_METHOD secure setting, which holds the current input method's id, to
     * a package name by matching it against the ids of enabled input methods; returns null when
     * the setting is absent or no enabled entry matches.
     */
    String getCurrentImePackage(InputMethodManager imeManager) {
        String defaultIme = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);

        if (defaultIme == null) {
            return null;
        }

        List<InputMethodInfo> inputMethods = imeManager.getEnabledInputMethodList();
        if (inputMethods != null) {
            for (InputMethodInfo info : inputMethods) {
                if (info != null && defaultIme.equals(info.getId())) {
                    return info.getPackageName();
                }
            }
        }
        return null;
    }

    /**
     * Calling init again keeps existing baselines and only re-arms the alarm, counting from now.
     */
    void handleInit() {
        // 初始化
        if (logger.isDebugEnabled()) {
            logger.debug("handleInit");
        }
        initPreferences();
        scheduleCheck(this);
    }

    // 定期刷新切换检测
    void handleScheduleCheck() {
        if (logger.isDebugEnabled()) {
            logger.debug("handleScheduleCheck");
        }
        // 定时更新活动状态
        broadcastImeStatus();
    }

    // 首次记录系统键盘当前的启用和激活状态
    void initPreferences() {
        SharedPreferences sp = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Keys already present are kept, so a repeated init never overwrites the state last saved
        // by broadcastImeStatus; only a fresh or cleared file gets new readings.
        if (sp.contains(imeEnabledKey) && sp.contains(imeActivatedKey)) {
            return;
        }
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        SharedPreferences.Editor editor = sp.edit();
        if (!sp.contains(imeEnabledKey)) {
            boolean enabled = ImeUtils.isImeEnabled(this, imeManager);
            editor.putBoolean(imeEnabledKey, enabled);
        }

        if (!sp.contains(imeActivatedKey)) {
            boolean activated = ImeUtils.isImeActivated(this, imeManager);
            editor.putBoolean(imeActivatedKey, activated);
        }
        editor.apply();
    }

    // 对比上次保存的状态发出不同的广播
    // 有变化发出 ACTION_IME_STATUS_CHANGED 广播，没有变化发出 ACTION_IME_STATUS 广播
    // 最后保存当前状态
    void broadcastImeStatus() {
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The previous values are read from the same keys written at the end, so the state saved
        // by the last run becomes this run's "last" state; a missing key reads as false, so
        // without a baseline an already enabled keyboard is first reported as a change.
        SharedPreferences sp = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // 上次系统键盘是否启用
        boolean lastEnabled = sp.getBoolean(imeEnabledKey, false);
        // 系统键盘是否启用
        boolean enabled = ImeUtils.isImeEnabled(this, imeManager);
        // 上次系统键盘是否激活中
        boolean lastActivated = sp.getBoolean(imeActivatedKey, false);
        // 系统键盘是否激活中
        boolean activated = ImeUtils.isImeActivated(this, imeManager);
        // 当前正在使用的键盘package name
        String currentIme = getCurrentImePackage(imeManager);
        try {
            // 启用或激活状态有变化
            if (lastEnabled != enabled || lastActivated != activated) {
                // Example: stored enabled=true and activated=false, with the keyboard now
                // activated, gives last_ime_activated=false and ime_activated=true here; the
                // finally block then stores activated=true, so the next unchanged check sends
                // ACTION_IME_STATUS.
                Intent intent = new Intent(ACTION_IME_STATUS_CHANGED);
                intent.setPackage(getPackageName());
                intent.putExtra(lastImeEnabledKey, lastEnabled);
                intent.putExtra(imeEnabledKey, enabled);
                intent.putExtra(lastImeActivatedKey, lastActivated);
                intent.putExtra(imeActivatedKey, activated);
                intent.putExtra(currentImePackageNameKey, currentIme);
                sendBroadcast(intent);
                if (logger.isDebugEnabled())
                    logger.info("sendBroadcast intent:" + intent +
                            " extra:" + (intent != null ? StringUtils.bundleToString(intent.getExtras()) : null));
            } else {
                // 状态无变化
                Intent intent = new Intent(ACTION_IME_STATUS);
                // The unchanged broadcast carries only the current values and the package name,
                // without the last_ extras.
                intent.setPackage(getPackageName());
                intent.putExtra(imeEnabledKey, enabled);
                intent.putExtra(imeActivatedKey, activated);
                intent.putExtra(currentImePackageNameKey, currentIme);
                sendBroadcast(intent);
                if (logger.isDebugEnabled())
                    logger.info("sendBroadcast intent:" + intent +
                            " extra:" + (intent != null ? StringUtils.bundleToString(intent.getExtras()) : null));
            }
        } finally {
            // 保存状态
            SharedPreferences.Editor editor = sp.edit();
            // Saving in finally stores the new readings even if sending throws, so the same change
            // is not reported again on the next check.
            editor.putBoolean(imeEnabledKey, enabled);
            editor.putBoolean(imeActivatedKey, activated);
            editor.apply();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("onHandleIntent intent:" + intent);
        }

        final String action = intent.getAction();
        final long start = System.currentTimeMillis();
        try {
            // Actions other than ACTION_INIT and ACTION_SCHEDULE_CHECK are ignored, and any
            // exception from a handler is logged and swallowed on the worker thread.
            if (ACTION_INIT.equals(action)) {
                handleInit();
            } else if (ACTION_SCHEDULE_CHECK.equals(action)) {
                handleScheduleCheck();
            }
        } catch (Exception e) {
            logger.warn("onHandleIntent action:" + action, e);
        } finally {
            if (logger.isDebugEnabled()) {
                logger.debug("onHandleIntent action:" + action + " used:" + (System.currentTimeMillis() - start) + "ms");
            }
        }
    }
}
