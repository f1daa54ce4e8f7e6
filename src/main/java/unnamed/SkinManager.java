package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.activity.CommonSkinActivity;
import com.rendalia.ime.latin.model.RecordDownloadStatus;
import com.rendalia.skin.push.SkinPushService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The skins: the catalogue from the app's server (kept in a file for the next start), downloads of
 * skin packages, the current skin and its theme, the installed skin APKs and the push state. It
 * tells the screens through the com.mob.skeyboard skin broadcasts.
 */
public class SkinManager implements AdComponent {
    private static final Logger LOG = LoggerFactory.getLogger("SkinMgr");

    public static final String ACTION_SKIN_UPDATE = "com.mob.skeyboard.SKIN_UPDATE";
    public static final String ACTION_SKIN_CHANGED = "com.mob.skeyboard.SKIN_CHANGED";
    public static final String ACTION_SKIN_DOWNLOAD_START = "com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_START";
    public static final String ACTION_SKIN_DOWNLOAD_PROGRESS = "com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_PROGRESS";
    public static final String ACTION_SKIN_DOWNLOAD_FAILED = "com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_FAILED";
    public static final String ACTION_SKIN_DOWNLOAD_SUCCESS = "com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_SUCCESS";

    private static final int DOWNLOAD_TYPE_SKIN = 2;
    private static final String KEY_CURRENT = "current_skin";
    private static final String CUSTOM_SKIN_ID = "custom";
    private static final String KEY_THEME = "current_theme";
    private static final String KEY_VERSION = "version_";
    private static final String KEY_PUSH_PENDING = "push_pending";
    private static final String KEY_NEW_COUNT = "new_skin_count";
    private static final String KEY_STATES = "skin_states";
    private static final String KEY_PUSH_SOURCE = "push_skins";
    private static final String KEY_INSTALLED_COUNT = "installed_skin_count";
    private static final String KEY_SOURCE = "source_";
    private static final String KEY_FLAG = "flag_";
    private static final String KEY_INSTALLED = "installed_";
    private static final String KEY_STATUS = "status_";
    private static final String KEY_PAUSED = "paused_";

    /** The preferences file of the skins, and its key for "the skins tab is not showing". */
    public final String prefs = "skin";
    public final String firstEnterKey = "first_skin_enter";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private Context context;
    private SharedPreferences sp;
    private volatile SkinListResponse.Data catalogue = new SkinListResponse.Data();
    private volatile boolean listChanged;
    private KeyboardTheme currentTheme;
    private String downloadingId;

    public static SkinManager getInstance() {
        return MainApp.getInstance().getComponent(SkinManager.class);
    }

    @Override
    public String getName() {
        return "SkinMgr";
    }

    /** Reads the kept catalogue, then asks the server for the current one in the background. */
    @Override
    public void init(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        DownloadManager.getInstance().registerListener(DOWNLOAD_TYPE_SKIN, new SkinDownloadListener());
        try (Reader in = new FileReader(getCatalogueFile(), StandardCharsets.UTF_8)) {
            setCatalogue(gson.fromJson(in, SkinListResponse.Data.class));
        } catch (IOException | RuntimeException e) {
            LOG.debug("no kept skin catalogue: " + e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncCatalogue();
            }
        }, "SkinMgr").start();
    }

    void syncCatalogue() {
        try {
            SkinListResponse response = ImeServiceApi.getService().getSkins();
            if (response.getStatus() != ResponseStatus.SUCCESS.getCode() || response.getData() == null) {
                return;
            }
            try (Writer out = new FileWriter(getCatalogueFile(), StandardCharsets.UTF_8)) {
                gson.toJson(response.getData(), out);
            }
            setCatalogue(response.getData());
            BroadcastUtils.sendBroadcast(context, mainHandler, null, ACTION_SKIN_UPDATE);
        } catch (IOException | RuntimeException e) {
            LOG.warn("skin catalogue sync failed", e);
        }
    }

    private File getCatalogueFile() {
        return new File(context.getFilesDir(), "skins.json");
    }

    private void setCatalogue(SkinListResponse.Data data) {
        catalogue = data;
        listChanged = true;
    }

    /** The skins of the skins tab. */
    public List<SkinItem> getSkinRecords() {
        listChanged = false;
        return new ArrayList<>(catalogue.records);
    }

    /** The skin packages, downloaded or not, each knowing the version downloaded. */
    public List<LocalSkinInfo> getSkins() {
        for (LocalSkinInfo skin : catalogue.packages) {
            skin.setLocalVersion(sp.getInt(KEY_VERSION + skin.getId(), 0));
        }
        return new ArrayList<>(catalogue.packages);
    }

    /** Whether the catalogue has changed since the skins tab last read it. */
    public boolean isSkinListChanged() {
        return listChanged;
    }

    public SkinItem findSkin(String id) {
        for (SkinItem skin : catalogue.records) {
            if (skin.getId().equals(id)) {
                return skin;
            }
        }
        return null;
    }

    /** The skin APKs of the catalogue that are installed on the device. */
    public List<SkinInfo> getInstalledSkins() {
        List<SkinInfo> installed = new ArrayList<>();
        for (SkinInfo skin : catalogue.apks) {
            if (isSkinInstalled(context, skin.getDeserialized().getPackageName())) {
                installed.add(skin);
            }
        }
        return installed;
    }

    public boolean isSkinInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The id of the skin whose APK has {@code packageName}, or null. */
    public String getSkinId(String packageName) {
        for (SkinInfo skin : catalogue.apks) {
            if (skin.getDeserialized().getPackageName().equals(packageName)) {
                return skin.getId();
            }
        }
        return null;
    }

    /** Those of {@code skins} that are not in use. */
    public List<SkinItem> getNewSkins(List<SkinInfo> skins) {
        List<SkinItem> fresh = new ArrayList<>();
        for (SkinInfo skin : skins) {
            if (!isCurrentSkin(skin)) {
                fresh.add(skin);
            }
        }
        return fresh;
    }

    public int getNewSkinCount() {
        return sp.getInt(KEY_NEW_COUNT, 0);
    }

    public void setNewSkinCount(int count) {
        sp.edit().putInt(KEY_NEW_COUNT, count).apply();
    }

    /** The installed state of each skin APK by skin id, as last saved. */
    public Map<String, Boolean> getSkinStates() {
        Map<String, Boolean> states = gson.fromJson(sp.getString(KEY_STATES, "{}"),
                new TypeToken<HashMap<String, Boolean>>() {
                }.getType());
        return Collections.synchronizedMap(states);
    }

    public void saveSkinStates(Map<String, Boolean> states) {
        synchronized (states) {
            sp.edit().putString(KEY_STATES, gson.toJson(states)).apply();
        }
    }

    public String getCurrentSkinId() {
        return sp.getString(KEY_CURRENT, "");
    }

    public boolean isCurrentSkin(SkinItem skin) {
        return skin.getId().equals(getCurrentSkinId());
    }

    /** The colours of the skin in use, or null while the keyboard has its own. */
    public synchronized KeyboardTheme getCurrentTheme() {
        String json = sp.getString(KEY_THEME, null);
        if (currentTheme == null && json != null) {
            currentTheme = KeyboardTheme.fromJson(json);
        }
        return currentTheme;
    }

    /**
     * Makes {@code skin} the keyboard's skin: a skin of the skins tab brings its colours, a skin
     * package reads them from its downloaded file.
     */
    public void applySkin(SkinItem skin) {
        String json = skin.getThemeJson();
        if (skin instanceof LocalSkinInfo) {
            try {
                json = new String(Files.readAllBytes(getPackageFile(skin.getId()).toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                LOG.warn("skin package missing: " + skin.getId(), e);
                return;
            }
        }
        synchronized (this) {
            sp.edit().putString(KEY_CURRENT, skin.getId()).putString(KEY_THEME, json).apply();
            currentTheme = json == null ? null : KeyboardTheme.fromJson(json);
        }
        BroadcastUtils.sendBroadcast(context, mainHandler, SkinIntentHelper.build(null, skin), ACTION_SKIN_CHANGED);
    }

    /**
     * Makes the picture at {@code imagePath} the keyboard's background, with key texts and themed
     * images in {@code textColor}: the photo skin. The panels' bars and content take dark greys
     * under a light text colour and light greys under a dark one.
     */
    public void applyCustomSkin(String imagePath, int textColor) {
        JsonObject theme = new JsonObject();
        String color = String.format("#%06x", textColor & 0xffffff);
        boolean lightText = Color.red(textColor) * 299 + Color.green(textColor) * 587 + Color.blue(textColor) * 114 > 128000;
        theme.addProperty("color", color);
        theme.addProperty("textColor", color);
        theme.addProperty("barBgColor", lightText ? "#424242" : "#e0e0e0");
        theme.addProperty("contentBgColor", lightText ? "#616161" : "#fafafa");
        theme.addProperty("backgroundImage", imagePath);
        String json = theme.toString();
        synchronized (this) {
            sp.edit().putString(KEY_CURRENT, CUSTOM_SKIN_ID).putString(KEY_THEME, json).apply();
            currentTheme = KeyboardTheme.fromJson(json);
        }
        BroadcastUtils.sendBroadcast(context, mainHandler, null, ACTION_SKIN_CHANGED);
    }

    private File getPackageFile(String id) {
        return new File(context.getDir("skin_packages", Context.MODE_PRIVATE), id + ".skin");
    }

    private static String getDownloadKey(String id) {
        return "skin_" + id;
    }

    /** Downloads the skin package {@code id}; the ACTION_SKIN_DOWNLOAD_ broadcasts follow it. */
    public void downloadSkin(String id) {
        for (LocalSkinInfo skin : catalogue.packages) {
            if (skin.getId().equals(id)) {
                downloadingId = id;
                DownloadManager.getInstance().enqueue(getDownloadKey(id), DOWNLOAD_TYPE_SKIN,
                        getPackageFile(id).getPath(), skin.getUrl(), skin);
            }
        }
    }

    /** Stops the download of {@code id}; it ends with a canceled ACTION_SKIN_DOWNLOAD_FAILED. */
    public void pauseDownload(String id) {
        DownloadManager.getInstance().cancel(getDownloadKey(id));
    }

    /** The skin of the last download started, while it runs; else null. */
    public String getDownloadingId() {
        String id = downloadingId;
        return id != null && isDownloading(id) ? id : null;
    }

    /** The skin APKs of the catalogue, installed or not. */
    public List<SkinInfo> getRecommendSkins() {
        return new ArrayList<>(catalogue.apks);
    }

    public int getSavedSkinCount() {
        return sp.getInt(KEY_INSTALLED_COUNT, 0);
    }

    public void saveSkinCount(int count) {
        sp.edit().putInt(KEY_INSTALLED_COUNT, count).apply();
    }

    /** Where the skin's download or install was started ("keyboard", a tab). */
    public void setSkinSource(String id, String source) {
        sp.edit().putString(KEY_SOURCE + id, source).apply();
    }

    /** Marks the skin as one the user has not acted on yet (true) or has (false). */
    public void setSkinFlag(String id, boolean flag) {
        sp.edit().putBoolean(KEY_FLAG + id, flag).apply();
    }

    public void markInstalled(String id, String source) {
        sp.edit().putString(KEY_INSTALLED + id, source).apply();
    }

    public void setSkinStatus(String packageName, int status) {
        sp.edit().putInt(KEY_STATUS + packageName, status).apply();
    }

    /** A skin package on the device has a newer version on the server. */
    public boolean hasUpdate() {
        for (LocalSkinInfo skin : getSkins()) {
            if (skin.isUpdatable() && !skin.isUpToDate()) {
                return true;
            }
        }
        return false;
    }

    /** Closes the keyboard's skin panel: the keyboard shows its keys again. */
    public void closeSkinPanel() {
        LatinIME ime = LatinIME.getInstance();
        if (ime != null) {
            ime.closePanel();
        }
    }

    /** The paused download of skin APK {@code id} with its percent, or null when none is paused. */
    public RecordDownloadStatus getDownloadStatus(String id) {
        int percent = sp.getInt(KEY_PAUSED + id, -1);
        if (percent < 0) {
            return null;
        }
        RecordDownloadStatus status = new RecordDownloadStatus();
        status.setId(id);
        status.setStatus(1);
        status.setDownloadPercent(percent);
        return status;
    }

    /** Pauses the download of skin APK {@code skin} at {@code percent}. */
    public void saveDownloadProgress(SkinInfo skin, int percent) {
        pauseDownload(skin.getId());
        sp.edit().putInt(KEY_PAUSED + skin.getId(), percent).apply();
    }

    /** Where the APK of the skin with {@code md5} is kept. */
    public String getSkinPath(String md5) {
        return new File(context.getDir("skin_apks", Context.MODE_PRIVATE), md5 + ".apk").getPath();
    }

    /** Hands the downloaded skin APK to the system's package installer. */
    public void installSkin(Context context, String path, boolean silent) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The skin's colours by colour slot; the themes carry none, so the defaults apply. */
    public static Map<Integer, Integer> getColorMap(KeyboardTheme theme) {
        return Collections.emptyMap();
    }

    public static boolean hasBackgroundImage(KeyboardTheme theme) {
        return theme.backgroundImage != null;
    }

    /** The colour resource of the slot whose default is {@code defaultColorRes}. */
    public static int resolveColor(Map<Integer, Integer> colorMap, int defaultColorRes) {
        Integer colorRes = colorMap.get(defaultColorRes);
        return colorRes != null ? colorRes : defaultColorRes;
    }

    /** The colour resource for a skin colour slot; the themes carry no indexed colours, so the default. */
    public static int getThemeColorId(KeyboardTheme theme, int defaultColorRes) {
        return defaultColorRes;
    }

    public static boolean isDownloading(String id) {
        return DownloadManager.getInstance().isRunning(getDownloadKey(id));
    }

    /** The bytes of skin package {@code id} downloaded so far, -1 when none. */
    public static long getDownloadProgress(String id) {
        return DownloadManager.getInstance().getProgress(getDownloadKey(id));
    }

    public boolean isPushPending() {
        return sp.getBoolean(KEY_PUSH_PENDING, false);
    }

    public void setPushPending(boolean pending) {
        sp.edit().putBoolean(KEY_PUSH_PENDING, pending).apply();
    }

    /**
     * Sets the push state; a pending push applies skin {@code id}, which the skins tab then shows.
     */
    public void applyPushSkin(boolean pending, String id) {
        setPushPending(pending);
        SkinItem skin = findSkin(id);
        if (pending && skin != null) {
            applySkin(skin);
        }
    }

    /** Opens "more skins", the screen of all skin packages, from anywhere (the keyboard too). */
    public void setSkinPanelVisible(boolean visible) {
        if (visible) {
            context.startActivity(new Intent(context, CommonSkinActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Starts the skin push notifications, first taking the skins to push from the configuration
     * when it names others than last time.
     */
    public void initSkinPush() {
        PushConfig config = AppComponents.getInstance().getPushConfig();
        if (config == null) {
            config = AppComponents.getDefaultPushConfig();
        }
        List<String> packs = config.getList("push_skin_pack");
        if (!packs.toString().equals(sp.getString(KEY_PUSH_SOURCE, null))) {
            IaDispatcher.putList("push_skin_pack", packs);
            IaDispatcher.putList("push_skin_name", config.getList("push_skin_name"));
            sp.edit().putString(KEY_PUSH_SOURCE, packs.toString()).apply();
        }
        context.startService(new Intent(context, SkinPushService.class));
    }

    private class SkinDownloadListener implements DownloadManager.Listener {
        @Override
        public void onStart(DownloadManager.Task task) {
            BroadcastUtils.sendBroadcast(context, mainHandler, SkinIntentHelper.build(null, task.target),
                    ACTION_SKIN_DOWNLOAD_START);
        }

        @Override
        public void onProgress(DownloadManager.Task task, long bytes) {
            BroadcastUtils.sendBroadcast(context, mainHandler, SkinIntentHelper.build(null, task.target, bytes, task.tag),
                    ACTION_SKIN_DOWNLOAD_PROGRESS);
        }

        @Override
        public boolean onFinish(DownloadManager.Task task) {
            LocalSkinInfo skin = (LocalSkinInfo) task.target;
            sp.edit().putInt(KEY_VERSION + skin.getId(), skin.getVersion()).apply();
            skin.setLocalVersion(skin.getVersion());
            return true;
        }

        @Override
        public void onFailed(DownloadManager.Task task, boolean canceled, String cause) {
            BroadcastUtils.sendBroadcast(context, mainHandler, SkinIntentHelper.build(null, task.target, canceled, cause),
                    ACTION_SKIN_DOWNLOAD_FAILED);
        }

        @Override
        public void onSuccess(DownloadManager.Task task) {
            BroadcastUtils.sendBroadcast(context, mainHandler, SkinIntentHelper.build(null, task.target),
                    ACTION_SKIN_DOWNLOAD_SUCCESS);
        }
    }
}
