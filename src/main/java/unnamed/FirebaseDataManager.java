/*
 * Collects device and install attributes as prefix_value strings, keeps them in the
 * firebase_manager preferences, and tracks a device token. init sets debugMode from a marker file.
 * It then starts a one-off background thread that hands FirebaseInstanceId's b() result to
 * dealWithToken when no token is stored, and then runs reportAll. dealWithToken stores the token
 * and raises the first-send flag. checkTokenUpdateToMta then sends the token once and lowers the
 * flag, and checkTokenUpdateToNx calls sendTokenToTk while update_token_to_nx is false. reportAll
 * passes the previous run's stored strings to one bht.a() object through b, then lets fillParams
 * recompute, store and pass fresh values to a second object through a.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.rendalia.ime.MainApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseDataManager implements AdComponent {

    /**
     * Static so that the static log method can read it. init sets it from whether the marker file
     * exists, and log calls reach Log.d only while it is true.
     */
    public static boolean debugMode = false;

    private static final String TAG = "FirebaseDataManager";
    private Context context;
    /**
     * Holds the ver code stored before this run's getVerCode overwrote it. It stays empty until
     * getVerCode runs, and getUpdateDate compares against it.
     */
    private String lastVerCode = "";

    public static FirebaseDataManager getInstance() {
        return MainApp.getInstance().getComponent(FirebaseDataManager.class);

    }

    /**
     * Every PrefsUtil call in this class reads or writes under this one name, so all the keys
     * below share it.
     */
    private final String prefsName = "firebase_manager";
    private final String firstSendTokenKey = "first_send_token";
    private final String updateTokenToNxKey = "update_token_to_nx";
    private final String deviceTokenKey = "firebase_device_token";

    private final String globalKey = "global";
    private final String verCodeKey = "ver_code";
    private final String instDateKey = "inst_date";
    private final String updateDateKey = "update_date";
    private final String activeDateKey = "active_date";
    private final String osVerKey = "os_ver";
    private final String instChannelKey = "inst_channel";
    private final String currentChannelKey = "current_channel";
    private final String instTidKey = "inst_tid";
    private final String currentTidKey = "current_tid";
    private final String langKey = "lang";
    private final String countryKey = "country";
    private final String hasGpKey = "has_gp";
    private final String hasFbKey = "has_fb";
    private final String hasRootKey = "has_root";
    private final String abiKey = "abi";

    /**
     * Reads each stored attribute in the same order as buildTopics, leaving out global, and passes
     * only the non-empty ones to b. reportAll calls this before fillParams, so it sees the values
     * written on the previous run rather than this run's.
     */
    private void addStoredValues(bht messaging) {
        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, verCodeKey, ""))) {
            messaging.b(PrefsUtil.getString(prefsName, verCodeKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, instDateKey, ""))) {
            messaging.b(PrefsUtil.getString(prefsName, instDateKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, updateDateKey, ""))) {
            messaging.b(PrefsUtil.getString(prefsName, updateDateKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, activeDateKey, ""))) {
            messaging.b(PrefsUtil.getString(prefsName, activeDateKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, osVerKey, ""))) {
            messaging.b(PrefsUtil.getString(prefsName, osVerKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, instChannelKey, ""))) {
            messaging.b(PrefsUtil.getString(prefsName, instChannelKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, currentChannelKey, ""))) {
            messaging.b(PrefsUtil.getString(prefsName, currentChannelKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, instTidKey, ""))) {
            messaging.b(PrefsUtil.getString(prefsName, instTidKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, currentTidKey, ""))) {
            messaging.b(PrefsUtil.getString(prefsName, currentTidKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, langKey, ""))) {
            messaging.b(PrefsUtil.getString(prefsName, langKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, countryKey, ""))) {
            messaging.b(PrefsUtil.getString(prefsName, countryKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, hasGpKey, ""))) {
            messaging.b(PrefsUtil.getString(prefsName, hasGpKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, hasFbKey, ""))) {
            messaging.b(PrefsUtil.getString(prefsName, hasFbKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, hasRootKey, ""))) {
            messaging.b(PrefsUtil.getString(prefsName, hasRootKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, abiKey, ""))) {
            messaging.b(PrefsUtil.getString(prefsName, abiKey, ""));
        }
    }

    public static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Returns early while no token is stored. The first-send flag is cleared before the send, so
     * each dealWithToken call leads to at most one sendTokenToMta. A second check finds the flag
     * false and does nothing.
     */
    private void checkTokenUpdateToMta() {

        log("checkTokenUpdateToMTA   in ");

        String token = PrefsUtil.getString(prefsName, deviceTokenKey, "");
        if (StringUtils.isNull(token)) {
            log("checkTokenUpdateToMTA token null");
            return;
        }

        boolean firstSendEvent = PrefsUtil.getBoolean(prefsName, firstSendTokenKey, false);

        log("发送token firstSendEvent : " + firstSendEvent);

        if (firstSendEvent) {
            // 设置为不再发送
            PrefsUtil.putBoolean(prefsName, firstSendTokenKey, false);
            log("发送至mta成功");
            Analytics.sendTokenToMta(PrefsUtil.getString(prefsName, deviceTokenKey, ""));
        }
    }

    /**
     * Calls sendTokenToTk only while update_token_to_nx is false. sendTokenToTk sets it true when
     * it gets through, and that stops later calls.
     */
    private void checkTokenUpdateToNx() {
        log("checkTokenUpdateToNx   in ");

        String token = PrefsUtil.getString(prefsName, deviceTokenKey, "");

        if (StringUtils.isNull(token)) {
            log("checkTokenUpdateToNx token null");
            return;
        }

        boolean updateToNx = PrefsUtil.getBoolean(prefsName, updateTokenToNxKey, false);

        if (!updateToNx) {
            sendTokenToTk();
        }
    }


    /**
     * Does nothing when a token is already stored. Only the empty case reaches dealWithToken and
     * the sends that follow it.
     */
    private void uploadTokenIfNeeded() {
        String token = PrefsUtil.getString(prefsName, deviceTokenKey, "");
        if (StringUtils.isEmpty(token)) {
            String refreshedToken = FirebaseInstanceId.getInstance().b();
            dealWithToken(refreshedToken);
        }
    }

    private void handleTokenUpdate() {
        checkTokenUpdateToMta();
        checkTokenUpdateToNx();
    }


    /**
     * Always stores and returns "ver_code_2", keeping the value the previous run stored.
     */
    private String getVerCode() {
        String ver = String.valueOf(2);
        log("ver_code->ver_code_" + ver);
        // Saved before the put below overwrites the stored value.
        lastVerCode = PrefsUtil.getString(prefsName, verCodeKey, "");
        PrefsUtil.putString(prefsName, verCodeKey, "ver_code_" + ver);
        return "ver_code_" + ver;
    }

    private String getInstDate() {
        // Written once: on every later run the stored string is returned, so this keeps the first
        // run's date.
        String instDate = PrefsUtil.getString(prefsName, instDateKey, "");
        if (!StringUtils.isEmpty(instDate)) {
            log("inst_date->" + instDate);
            return instDate;
        }

        String today = today();
        log("inst_date->inst_date_" + today);
        PrefsUtil.putString(prefsName, instDateKey, "inst_date_" + today);
        return "inst_date_" + today;
    }

    /**
     * fillParams calls getVerCode first, so versionCode is this run's value and storedVer the
     * previous run's. On a match this returns the stored update date and writes nothing. Otherwise
     * it stores and returns "update_date_" plus today.
     */
    private String getUpdateDate() {

        String versionCode = PrefsUtil.getString(prefsName, verCodeKey, "");
        String storedVer = lastVerCode;

        // On a first run lastVerCode is empty and versionCode is "ver_code_2", so they differ and
        // today's date is stored. On the next run both are "ver_code_2", so that stored date comes
        // back unchanged.
        if (StringUtils.equals(versionCode, storedVer)) {
            String updateDate = PrefsUtil.getString(prefsName, updateDateKey, "");
            log("update_date->" + updateDate);
            return updateDate;
        }

        String today = today();
        log("update_date->update_date_" + today);
        PrefsUtil.putString(prefsName, updateDateKey, "update_date_" + today);

        return "update_date_" + today;
    }

    /**
     * Overwritten with the current date on each call, unlike the install date.
     */
    private String getActiveDate() {
        String today = today();
        log("active_date->active_date_" + today);
        PrefsUtil.putString(prefsName, activeDateKey, "active_date_" + today);
        return "active_date_" + today;
    }

    private String getOsVer() {
        // For example, SDK_INT 28 gives "os_ver_28". The value is rewritten on each run, so it
        // follows OS upgrades.
        String osVer = String.valueOf(Build.VERSION.SDK_INT);
        log("os_ver->os_ver_" + osVer);
        PrefsUtil.putString(prefsName, osVerKey, "os_ver_" + osVer);
        return "os_ver_" + osVer;
    }

    private String getInstChannel() {
        // Kept once stored, like getInstDate: the first run writes "inst_channel_skey" and later
        // runs return that stored string.
        String instChannel = PrefsUtil.getString(prefsName, instChannelKey, "");
        if (!StringUtils.isNull(instChannel)) {
            log("inst_channel->" + instChannel);
            return instChannel;
        } else {
            String currentChannel = "skey";
            log("inst_channel->inst_channel_" + currentChannel);
            PrefsUtil.putString(prefsName, instChannelKey, "inst_channel_" + currentChannel);
            return "inst_channel_" + currentChannel;
        }
    }

    private String getCurrentChannel() {
        // Unlike getInstChannel, this is rewritten on every call.
        String currentChannel = "skey";
        log("current_channel->current_channel_" + currentChannel);
        PrefsUtil.putString(prefsName, currentChannelKey, "current_channel_" + currentChannel);
        return "current_channel_" + currentChannel;
    }

    /**
     * Returns the literal key string "inst_tid" and, unlike the other getters, writes nothing to
     * the preferences.
     */
    private String getInstTid() {
        return instTidKey;
    }

    /**
     * Same pattern as getInstTid: returns the literal "current_tid" and stores nothing.
     */
    private String getCurrentTid() {
        return currentTidKey;
    }

    /**
     * Reads the default locale at call time, e.g. "lang_en". An empty country in getCountry
     * yields just "country_".
     */
    private String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        log("lang->lang_" + language);
        PrefsUtil.putString(prefsName, langKey, "lang_" + language);
        return "lang_" + language;
    }

    private String getCountry() {
        // An empty country gives "country_", which is not empty, so addStoredValues and
        // buildTopics still include it.
        String country = Locale.getDefault().getCountry();
        log("country->country_" + country);
        PrefsUtil.putString(prefsName, countryKey, "country_" + country);
        return "country_" + country;
    }

    private String getGpState() {
        String hasGpStr = "0";
        // Needs the context set by init. Stores "has_gp_1" when the package named below is
        // installed and "has_gp_0" otherwise; the else branch only restates the default.
        PackageManager pm = context.getPackageManager();
        boolean installed = isPackageInstalled(pm, "com.android.vending");
        if (installed) {
            hasGpStr = "1";
        } else {
            hasGpStr = "0";
        }
        log("has_gp->has_gp_" + hasGpStr);
        PrefsUtil.putString(prefsName, hasGpKey, "has_gp_" + hasGpStr);
        return "has_gp_" + hasGpStr;
    }

    private String getFbState() {
        String hasFbStr = "0";
        // Same check as getGpState for a different package, stored as "has_fb_1" or "has_fb_0".
        PackageManager pm = context.getPackageManager();
        boolean installed = isPackageInstalled(pm, "com.facebook.katana");
        if (installed) {
            hasFbStr = "1";
        } else {
            hasFbStr = "0";
        }
        log("has_fb->has_fb_" + hasFbStr);
        PrefsUtil.putString(prefsName, hasFbKey, "has_fb_" + hasFbStr);
        return "has_fb_" + hasFbStr;
    }

    private String getRootState() {
        String rootStr = "0";
        // Becomes "has_root_1" when isRooted finds an su file in any of its directories.
        if (isRooted()) {
            rootStr = "1";
        } else {
            rootStr = "0";
        }
        log("has_root->has_root_" + rootStr);
        PrefsUtil.putString(prefsName, hasRootKey, "has_root_" + rootStr);
        return "has_root_" + rootStr;
    }

    private String getAbi() {
        String abi;
        // Before Lollipop only the single Build.CPU_ABI exists. From Lollipop on, the first
        // SUPPORTED_ABIS entry is the device's most preferred ABI, e.g. "abi_arm64-v8a".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            abi = Build.CPU_ABI;
        } else {
            abi = Build.SUPPORTED_ABIS[0];
        }
        log("abi->abi_" + abi);
        PrefsUtil.putString(prefsName, abiKey, "abi_" + abi);
        return "abi_" + abi;
    }

    /**
     * Joins "/global" with every non-empty stored attribute, each preceded by a slash, in
     * fillParams order. With only "ver_code_2" and "lang_en" stored, the result is
     * "/global/ver_code_2/lang_en".
     */
    private String buildTopics() {
        StringBuilder sb = new StringBuilder();
        sb.append("/" + globalKey);
        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, verCodeKey, ""))) {
            sb.append("/" + PrefsUtil.getString(prefsName, verCodeKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, instDateKey, ""))) {
            sb.append("/" + PrefsUtil.getString(prefsName, instDateKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, updateDateKey, ""))) {
            sb.append("/" + PrefsUtil.getString(prefsName, updateDateKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, activeDateKey, ""))) {
            sb.append("/" + PrefsUtil.getString(prefsName, activeDateKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, osVerKey, ""))) {
            sb.append("/" + PrefsUtil.getString(prefsName, osVerKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, instChannelKey, ""))) {
            sb.append("/" + PrefsUtil.getString(prefsName, instChannelKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, currentChannelKey, ""))) {
            sb.append("/" + PrefsUtil.getString(prefsName, currentChannelKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, instTidKey, ""))) {
            sb.append("/" + PrefsUtil.getString(prefsName, instTidKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, currentTidKey, ""))) {
            sb.append("/" + PrefsUtil.getString(prefsName, currentTidKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, langKey, ""))) {
            sb.append("/" + PrefsUtil.getString(prefsName, langKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, countryKey, ""))) {
            sb.append("/" + PrefsUtil.getString(prefsName, countryKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, hasGpKey, ""))) {
            sb.append("/" + PrefsUtil.getString(prefsName, hasGpKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, hasFbKey, ""))) {
            sb.append("/" + PrefsUtil.getString(prefsName, hasFbKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, hasRootKey, ""))) {
            sb.append("/" + PrefsUtil.getString(prefsName, hasRootKey, ""));
        }

        if (!StringUtils.isEmpty(PrefsUtil.getString(prefsName, abiKey, ""))) {
            sb.append("/" + PrefsUtil.getString(prefsName, abiKey, ""));
        }

        return sb.toString();

    }

    public void dealWithToken(String token) {
        log("dealWithToken in ");
        log("token :" + token);
        // The flag is raised for every new token, so checkTokenUpdateToMta, called right after via
        // handleTokenUpdate, sends this token once.
        PrefsUtil.putBoolean(prefsName, firstSendTokenKey, true);

        PrefsUtil.putString(prefsName, deviceTokenKey, token);

        // Both checks read the token back from the preferences, so they must run after the
        // putString above.
        handleTokenUpdate();
    }

    /**
     * With a stored token this logs the token and topics, then sets update_token_to_nx so that
     * checkTokenUpdateToNx stops calling it. When there is no token, or anything throws, it leaves
     * the flag false so the next check calls it again.
     */
    private void sendTokenToTk() {
        try {
            String token = PrefsUtil.getString(prefsName, deviceTokenKey, "");

            if (StringUtils.isNull(token)) {
                log("sendTokenAndTopicsToTk token null");
                // 记录标志
                PrefsUtil.putBoolean(prefsName, updateTokenToNxKey, false);
                return;
            }

            log("发送至tk token为 :" + token);
            log("发送至tk topics :" + buildTopics());

            log("发送至tk接口成功");
            PrefsUtil.putBoolean(prefsName, updateTokenToNxKey, true);
        } catch (Exception e) {
            log("发送至tk异常 :" +
                    "" + e.toString());
            e.printStackTrace();
            PrefsUtil.putBoolean(prefsName, updateTokenToNxKey, false);
        }
    }

    private String today() {
        // Produces an eight-digit year, month and day string in the default time zone. The fixed
        // locale keeps the digits and layout from following the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        return formatter.format(new Date());
    }

    private boolean isPackageInstalled(PackageManager pm, String packageName) {
        boolean installed = false;
        try {
            // getPackageInfo throws when the package is absent. The catch turns that, like any
            // other exception, into false.
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);

            if (pi != null) {
                installed = true;
            }
        } catch (Exception ignored) {
        }

        return installed;
    }

    /**
     * 检测是否有root权限
     */
    private boolean isRooted() {
        boolean isRoot;

        try {
            // Checks each directory for a file named su and stops at the first hit. If a check
            // throws, the result is false.
            String[] pathStrings = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};

            String suStr = "su";

            boolean tempFIsRoot = false;
            for (String s : pathStrings) {
                File file = new File(s + suStr);
                if (file.exists()) {
                    tempFIsRoot = true;
                    break;
                }
            }
            isRoot = tempFIsRoot;
        } catch (Exception e) {
            e.printStackTrace();
            isRoot = false;
        }

        return isRoot;
    }

    private void reportAll() {
        // Two separate objects: the first receives only the stored values from the previous run,
        // the second this run's fresh ones.
        bht messaging = bht.a();

        // Must come before fillParams, because every getter there overwrites the stored strings
        // this reads.
        addStoredValues(messaging);

        messaging = bht.a();

        fillParams(messaging);

    }

    // 数据收集
    private void fillParams(bht messaging) {
        // The constant topic goes first and is never stored, matching the leading "/global" in
        // buildTopics.
        messaging.a(globalKey);

        // Must run before getUpdateDate. Otherwise lastVerCode is still empty there, the
        // comparison fails, and the update date is rewritten on every run.
        messaging.a(getVerCode());

        messaging.a(getInstDate());

        messaging.a(getUpdateDate());

        messaging.a(getActiveDate());

        messaging.a(getOsVer());

        messaging.a(getInstChannel());

        messaging.a(getCurrentChannel());

        messaging.a(getInstTid());

        messaging.a(getCurrentTid());

        messaging.a(getLanguage());

        messaging.a(getCountry());

        // These package checks use the context, which init sets before the task is queued.
        messaging.a(getGpState());

        messaging.a(getFbState());

        messaging.a(getRootState());

        messaging.a(getAbi());
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void init(Context context) {
        this.context = context;

        // Only whether this file exists matters; its contents are never read.
        File debugFile = new File(Environment.getExternalStorageDirectory(), "abcxxxtestmodefilexxx");
        debugMode = debugFile.exists();
        // Calling shutdown right after execute lets the queued task finish but accepts no further
        // tasks, so the thread ends once the task returns.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadTokenIfNeeded();
                    reportAll();
                } catch (Exception e) {
                    log("FirebaseManager init:" + e.toString());
                    FallbackReporter.report(FirebaseDataManager.this.context,
                            ErrorInfoBuilder.build(FirebaseDataManager.this.context));
                }
            }
        });
        executor.shutdown();
    }
}
