/*
 * Keeps the keyboard's sticker and emoticon content: package lists loaded from the database,
 * bundled custom emotions copied out of assets, saved and composed image files on disk, and one
 * imported external emoji zip. init stores the context, registers listeners for the two download
 * types, and posts a handler message whose handling schedules the sync task on the common
 * executor. Each run of that task reads the external zip's entry names, rescans the image and
 * composed directories, reloads the emoji cache and calls syncEmotionPackageRecord, which fills
 * the in-memory lists from the database and, when a sync is due or forced, merges server data and
 * broadcasts ACTION_EMOTION_UPDATE. The package lists are guarded by this object's monitor, while
 * emotionImages and composedFiles each lock on themselves, and the public getters return copies
 * rather than the live lists.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.inputmethod.EditorInfo;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.model.RecordDownloadStatus;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * getInstance returns the instance held by the application's component registry, and init must run
 * before any method that reads context, since every directory getter and every broadcast goes
 * through it.
 */
public class EmotionManager implements AdComponent {
    /**
     * Used both to register the listener in registerEmotionDownloadListener and as the type passed
     * to enqueue in downloadEmotion, so the two must stay equal for downloads to reach that
     * listener.
     */
    public static final int DOWNLOAD_TYPE_EMOTION = 4;
    /**
     * Paired the same way with registerCustomEmotionDownloadListener and downloadCustomEmotion.
     */
    public static final int DOWNLOAD_TYPE_CUSTOM_EMOTION = 6;

    /**
     * Sent by updateNewStickerCount after every store of the count; addImageUpdateAction adds it
     * to a receiver's filter.
     */
    public static final String ACTION_EMO_IMAGE_UPDATE = "com.mob.skeyboard.ACTION_EMO_IMAGE_UPDATE";
    // 表情事件
    public static final String ACTION_EMOTION_UPDATE =  "com.mob.skeyboard.EMOTION_UPDATE";
    public static final String ACTION_EMOTION_CHANGED = "com.mob.skeyboard.EMOTION_CHANGED";
    /**
     * Sent by removeEmotion, with the removed package built into the intent.
     */
    public static final String ACTION_EMOTION_REMOVED = "com.mob.skeyboard.EMOTION_REMOVED";
    public static final String ACTION_EMOTION_STATE_CHANGED = "com.mob.skeyboard.EMOTION_STATE_CHANGED";
    // 自定义表情事件
    public static final String ACTION_CUSTOM_EMOTION_UPDATE = "com.mob.skeyboard.CUSTOM_EMOTION_UPDATE";
    public static final String ACTION_CUSTOM_EMOTION_CHANGED = "com.mob.skeyboard.CUSTOM_EMOTION_CHANGED";
    /**
     * Sent by removeCustomEmotion, with the removed custom emotion built into the intent.
     */
    public static final String ACTION_CUSTOM_EMOTION_REMOVED = "com.mob.skeyboard.CUSTOM_EMOTION_REMOVED";
    public static final String ACTION_CUSTOM_EMOTION_STATE_CHANGED = "com.mob.skeyboard.CUSTOM_EMOTION_STATE_CHANGED";
    // 下载事件

    //------------------------------------------------------------ 表情下载begin
    /**
     * Action: 表情开始下载
     */
    public static final String ACTION_EMOTION_DOWNLOAD_START = "com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_START";
    /**
     * Action: 表情下载进度变化
     */
    public static final String ACTION_EMOTION_DOWNLOAD_PROGRESS = "com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_PROGRESS";
    /**
     * Action: 表情下载失败
     */
    public static final String ACTION_EMOTION_DOWNLOAD_FAILED = "com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_FAILED";
    /**
     * Action: 表情下载成功
     */
    public static final String ACTION_EMOTION_DOWNLOAD_SUCCESS = "com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_SUCCESS";
    //------------------------------------------------------------ 表情下载end


    //------------------------------------------------------------ 自定义表情下载begin
    /**
     * Action: 自定义表情开始下载
     */
    public static final String ACTION_CUSTOM_EMOTION_DOWNLOAD_START = "com.mob.skeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_START";
    /**
     * Action: 自定义表情下载进度变化
     */
    public static final String ACTION_CUSTOM_EMOTION_DOWNLOAD_PROGRESS = "com.mob.skeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_PROGRESS";
    /**
     * Action: 自定义表情下载失败
     */
    public static final String ACTION_CUSTOM_EMOTION_DOWNLOAD_FAILED = "com.mob.skeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_FAILED";
    /**
     * Action: 自定义表情下载成功
     */
    public static final String ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS = "com.mob.skeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS";
    //------------------------------------------------------------ 自定义表情下载end

    public static final String ACTION_KEYBOARD_IMAGE_SHOW = "com.mob.skeyboard.ACTION_KEYBOARD_IMAGE_SHOW";

    public static final int EMOTION_SETTING_LOCATION = 2;

    public static final String EMOJI_ACTION = "com.rendalia.ime.plugin.MAIN";

    /**
     * Holds the running count of new stickers that getNewStickerCount and hasNewStickers read.
     */
    public static final String PREF_KEY_NEW_STICKERS = "PREF_KEY_NEW_STICKERS";
    /**
     * Time in milliseconds of the last reset; updateNewStickerCount treats 0 as no reset recorded
     * yet.
     */
    public static final String PREF_KEY_NUM_LAST_RESET = "PREF_KEY_NUM_LAST_RESET";
    /**
     * Prefix that is followed by an emotion id; the key holds a download type string read when a
     * download starts and removed once it finishes.
     */
    public static final String PREF_KEY_DOWNLOAD_TYPE = "PREF_KEY_DOWNLOAD_TYPE_";

    /**
     * Set by callers once the red dot is tapped; updateNewStickerCount clears it when the reset
     * interval has passed, so hasNewStickers can return true again.
     */
    public static final String PREF_KEY_IMAGE_RED_CLICKED = "PREF_KEY_IMAGE_RED_CLICKED";

    /**
     * Preference file name for the three-argument PrefsHelper calls that store the mask selection
     * and the external emoji id.
     */
    static final String PREF = "expression";

    /**
     * Key of the mask index, which getMaskSelected and setMaskSelected keep within 0 to 3.
     */
    static final String CUSTOM_EMOTION_MASK_SELECTED = "custom_emotion_mask_selected";
    /**
     * Key of the id of the imported external emoji; an empty value means none is imported, and
     * loadExternalEmojiZip then sets externalEntries to null.
     */
    public static final String EXTERNAL_EMOTION_EMOJI = "external_emotion_emoji";

    static final Logger LOG = LoggerFactory.getLogger("EmotionMgr");
    /** 内部使用，不对外 */
    private static final String MSG_REQ_TIMES = "req_times";


    /**
     * Set in init; read by all directory getters, broadcasts, the share helper and asset access.
     */
    Context context;

    /**
     * Runs the EmotionFileTask instances that commitEmojiAsync submits.
     */
    private final TaskQueue taskQueue = new TaskQueue();

    private String pendingSearch = null;
    private boolean enabled = false;

    /**
     * Passed to BroadcastUtils with every broadcast sent here.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Rebuilt from scratch by loadEmoticonPackages, with one entry for each item in the emopkg
     * directory.
     */
    List<EmojiPackage> emojiPackages = new ArrayList<EmojiPackage>();
    /**
     * Replaced as a whole by setEmotions: loaded from the database when empty, and reloaded after
     * each successful server sync; downloadEmotion and removeEmotion look ids up in it.
     */
    List<EmotionPackage> emotions = new ArrayList<EmotionPackage>();
    /**
     * Replaced the same way through setCustomEmotions; downloadCustomEmotion and
     * removeCustomEmotion search it.
     */
    List<CustomEmotion> customEmotions = new ArrayList<CustomEmotion>();
    /// 按照 id 降序排列的缓存
    List<CustomEmotion> sortedCustomEmotions = new ArrayList<CustomEmotion>();
    /**
     * Returned by getComposedEmotions only when isGrayExternalEmoji is true.
     */
    List<ComposedEmotion> composedEmotions = new ArrayList<ComposedEmotion>();
    /**
     * Entry names in the current external emoji zip, or null when none is imported;
     * getExternalEmojiUri checks membership here before it builds a URI.
     */
    Set<String> externalEntries = new HashSet<String>();

    /**
     * PNG files in the custom image directory, newest first; guarded by its own monitor rather
     * than this object's.
     */
    final List<File> emotionImages = new ArrayList<File>();
    /**
     * Orders newest first: with lastModified values 2000 and 1000 it returns -1, so the 2000 file
     * comes first; a null file counts as time 0 and so sorts last.
     */
    final Comparator<File> imageTimeComparator = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            final long t1 = o1 != null ? o1.lastModified() : 0;
            final long t2 = o2 != null ? o2.lastModified() : 0;
            return t1 == t2 ? 0 : t1 > t2 ? -1 : 1;
        }
    };

    /**
     * Supported media files in the composed directory, newest first; composeEmotion inserts at the
     * front so the order holds without another sort.
     */
    final List<File> composedFiles = new ArrayList<File>();
    /**
     * Same ordering as imageTimeComparator, used only by refreshComposedFiles.
     */
    final Comparator<File> composedTimeComparator = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            final long t1 = o1 != null ? o1.lastModified() : 0;
            final long t2 = o2 != null ? o2.lastModified() : 0;
            return t1 == t2 ? 0 : t1 > t2 ? -1 : 1;
        }
    };

    private long getLastResetTime() {
        return PrefsHelper.getLong(PREF_KEY_NUM_LAST_RESET);
    }

    /**
     * Creates the filter when given null, so a caller can start a new filter or add to an existing
     * one and use the returned object either way.
     */
    public static IntentFilter addImageUpdateAction(IntentFilter filter) {
        if (filter == null) {
            filter = new IntentFilter();
        }
        filter.addAction(ACTION_EMO_IMAGE_UPDATE);
        return filter;
    }

    /**
     * The steps run in this order so that the external zip entries, the file lists and the emoji
     * cache are current before the database and server sync; force and type go on to
     * syncEmotionPackageRecord, where a type of 1 sets the request count to 80.
     */
    private Runnable createSyncTask(final boolean force, final int type) {
        return new Runnable() {
            public void run() {
                LOG.debug("emotion request : " + type);
                loadExternalEmojiZip();
                refreshImageFiles();
                refreshComposedFiles();
                EmojiCache.clear();
                EmojiCache.reload(context);
                syncEmotionPackageRecord(force, type);
            }
        };
    }

    /**
     * Gives JSON for log messages: a null object yields the text "null", and if Gson throws, the
     * object's toString is used instead.
     */
    static String toJsonString(Object obj) {
        String text = null;
        try {
            text = obj != null ? new Gson().toJson(obj) : "null";
        } catch (Throwable ex) {
            text = obj.toString();
        }
        return text;
    }

    /**
     * Reads the time through the same "emotion_" key that downloadEmotion uses to enqueue the
     * download.
     */
    public static long getDownloadTime(String id) {
        DownloadManager dm = DownloadManager.getInstance();
        long downloadTime = dm.getDownloadTime(getEmotionKey("" + id));
        return downloadTime;
    }

    /**
     * For example, "12" gives "emotion_12"; downloadEmotion, startDownload's cancel, isDownloaded
     * and getDownloadTime all depend on this exact key.
     */
    public static String getEmotionKey(String id) {
        return "emotion_" + id;
    }

    /**
     * Id of the RecordDownloadStatus rows, for example "download_image_12"; the save, read and
     * delete methods all build it here.
     */
    public static String getImageDownloadKey(String id) {
        return "download_image_" + id;
    }

    public static EmotionManager getInstance() {
        return MainApp.getInstance().getComponent(EmotionManager.class);
    }

    public boolean isSyncRequested() {
        return syncRequested;
    }

    public String getSyncSource() {
        return syncSource;
    }

    private boolean syncRequested = false;
    private String syncSource = "";
    /**
     * Stores both values together; inside this class only isSyncRequested and getSyncSource read
     * them back.
     */
    public void setSyncState(boolean requested, String source) {
        syncRequested = requested;
        syncSource = source;
    }

    private ShareHelper shareHelper;
    /**
     * Creates the helper and initialises it with context on first use, so init must have set
     * context before any commit or share call.
     */
    private ShareHelper getOrCreateShareHelper() {
        if (shareHelper == null) {
            shareHelper = new ShareHelper();
            shareHelper.init(context);
        }
        return shareHelper;
    }

    public ShareHelper getShareHelper() {
        return getOrCreateShareHelper();
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * object; handling calls requestData without reading the message contents.
     */
    private Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            requestData();
        }
    };

    /**
     * Wraps the type in a Bundle under MSG_REQ_TIMES and posts it, so the scheduling runs on the
     * handler's thread rather than inside init.
     */
    private void sendDataRequest(int type) {
        LOG.debug("startDataRequest : " + type);
        final Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt(MSG_REQ_TIMES, type);
        msg.setData(data);
        requestHandler.sendMessage(msg);
    }

    /**
     * Passes the sync task, with force false and type -1, to the common executor's schedule along
     * with 0 and 86,400,000, which is one day in milliseconds.
     */
    private void requestData() {
        LOG.debug("normalRequestData");
        MainApp.getInstance().getCommonExecutor().schedule(
                createSyncTask(false, -1), 0, TimeUnit.DAYS.toMillis(1));
    }

    private void saveLastResetTime(long time) {
        PrefsHelper.putLong(PREF_KEY_NUM_LAST_RESET, time);
    }

    /**
     * Context is stored before anything else because the listeners and the scheduled sync both use
     * it.
     */
    @Override
    public void init(Context context) {
        this.context = context;
        sendDataRequest(0);
        registerEmotionDownloadListener(context);
        registerCustomEmotionDownloadListener(context);
    }

    @Override
    public String getName() {
        return "EmotionMgr";
    }

    /**
     * Download lifecycle for built-in emotion packages: onStart and onProgress broadcast, onFinish
     * records analytics and writes the downloaded path to the database, and onSuccess clears the
     * status row, refreshes the lists and broadcasts the local path.
     */
    private void registerEmotionDownloadListener(final Context context) {
        DownloadManager.getInstance().registerListener(DOWNLOAD_TYPE_EMOTION, new DownloadManager.Listener() {
            @Override
            public void onStart(DownloadManager.Task task) {
                BroadcastUtils.sendBroadcast(context, mainHandler, SkinIntentHelper.build(null, task.target), ACTION_EMOTION_DOWNLOAD_START);

                String emotionId = "";
                if (task.target instanceof EmotionPackage) {
                    EmotionPackage ep = (EmotionPackage) task.target;
                    emotionId = ep.getId();
                }
                Analytics.emotion.onDownloadStart(emotionId);
                // Reads the download type stored under the prefixed key; when the target is not an
                // EmotionPackage, the id is "" and the key is the bare prefix.
                Analytics.emotion.saveDownloadType(PrefsHelper.getString(PREF_KEY_DOWNLOAD_TYPE + emotionId), emotionId);
            }

            @Override
            public void onProgress(DownloadManager.Task task, long bytes) {
                BroadcastUtils.sendBroadcast(context, mainHandler, SkinIntentHelper.build(null, task.target, bytes, task.tag), ACTION_EMOTION_DOWNLOAD_PROGRESS);
            }

            @Override
            public boolean onFinish(DownloadManager.Task task) {
                String emotionId = "";
                if (task.target instanceof EmotionPackage) {
                    EmotionPackage ep = (EmotionPackage) task.target;
                    emotionId = ep.getId();
                }
                Analytics.emotion.onDownloadComplete(emotionId);
                Analytics.emotion.clearDownloadType(PrefsHelper.getString(PREF_KEY_DOWNLOAD_TYPE + emotionId), emotionId);
                PrefsHelper.remove(new String[]{PREF_KEY_DOWNLOAD_TYPE + emotionId});
                persist(task);
                return true;
            }

            @Override
            public void onFailed(DownloadManager.Task task, boolean theme, String cause) {
                BroadcastUtils.sendBroadcast(context, mainHandler, SkinIntentHelper.build(null, task.target, theme, cause), ACTION_EMOTION_DOWNLOAD_FAILED);
                final String emotionId = task.target instanceof EmotionPackage ? ((EmotionPackage) task.target).getId() : "";
                Analytics.emotion.onEmotionFailed(emotionId, theme);
            }

            // Writes task.path to the package's record through onDownloadSuccess; any exception is
            // printed and not rethrown, so the calling callback carries on.
            void persist(DownloadManager.Task task) {
                try {
                    if (task.target instanceof EmotionPackage) {
                        EmotionPackage ep = (EmotionPackage) task.target;
                        ep.onDownloadSuccess(DbManager.getInstance().getDbUtils(), task.path);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onSuccess(DownloadManager.Task task) {
                try {
                    if (task.target instanceof EmotionPackage) {
                        EmotionPackage ep = (EmotionPackage) task.target;
                        deleteDownloadStatus(ep.getId());
                        // Both refresh steps run under this object's monitor because emotions and
                        // emojiPackages are read by synchronized getters.
                        synchronized (EmotionManager.this) {
                            ep.refreshList(emotions);
                            loadEmoticonPackages();
                        }
                        ImeServiceApi.getService().report(ActionType.EMOTION, ep.getId());
                        BroadcastUtils.sendBroadcast(context, mainHandler, SkinIntentHelper.build(null, task.target, ep.getLocalPath()), ACTION_EMOTION_DOWNLOAD_SUCCESS);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * Mirrors the emotion listener for custom emotions, except that it keeps no download-type
     * preference, and onSuccess neither deletes a download status row nor rebuilds the emoticon
     * packages.
     */
    private void registerCustomEmotionDownloadListener(final Context context) {
        DownloadManager.getInstance().registerListener(DOWNLOAD_TYPE_CUSTOM_EMOTION, new DownloadManager.Listener() {
            @Override
            public void onStart(DownloadManager.Task task) {
                BroadcastUtils.sendBroadcast(context, mainHandler, SkinIntentHelper.build(null, task.target), ACTION_CUSTOM_EMOTION_DOWNLOAD_START);

                String emotionId = "";
                if (task.target instanceof CustomEmotion) {
                    CustomEmotion ep = (CustomEmotion) task.target;
                    emotionId = ep.getId();
                }
                Analytics.emotion.onCustomDownloadStart(emotionId);
            }

            @Override
            public void onProgress(DownloadManager.Task task, long bytes) {
                BroadcastUtils.sendBroadcast(context, mainHandler, SkinIntentHelper.build(null,
                        task.target, bytes, task.tag), ACTION_CUSTOM_EMOTION_DOWNLOAD_PROGRESS);
            }

            @Override
            public boolean onFinish(DownloadManager.Task task) {
                String emotionId = "";
                if (task.target instanceof CustomEmotion) {
                    CustomEmotion ep = (CustomEmotion) task.target;
                    emotionId = ep.getId();
                }
                Analytics.emotion.onCustomDownloadComplete(emotionId);
                persist(task);
                return true;
            }

            @Override
            public void onFailed(DownloadManager.Task task, boolean theme, String cause) {
                BroadcastUtils.sendBroadcast(context, mainHandler, SkinIntentHelper.build(null, task.target, theme, cause), ACTION_CUSTOM_EMOTION_DOWNLOAD_FAILED);
                final String emotionId = task.target instanceof CustomEmotion ? ((CustomEmotion)task.target).getId() : "";
                Analytics.emotion.onCustomFailed(emotionId, theme);
            }

            void persist(DownloadManager.Task task) {
                try {
                    if (task.target instanceof CustomEmotion) {
                        CustomEmotion ep = (CustomEmotion) task.target;
                        ep.onDownloadSuccess(DbManager.getInstance().getDbUtils(), task.path);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onSuccess(DownloadManager.Task task) {
                try {
                    if (task.target instanceof CustomEmotion) {
                        CustomEmotion ep = (CustomEmotion) task.target;
                        synchronized (EmotionManager.this) {
                            ep.refreshList(customEmotions);
                        }
                        ImeServiceApi.getService().report(ActionType.CUSTOM_EMOTION, ep.getId());
                        BroadcastUtils.sendBroadcast(context, mainHandler, SkinIntentHelper.build(null,
                                task.target, ep.getLocalPath()), ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns each asset in custom_emotions, named "classify--id" with an optional "--localName",
     * into a PackageRecord and converts it to a CustomEmotion. A successful conversion goes into
     * the sorted cache with its id prefixed by "-". Only when conversion returns null does the
     * copy path run: it skips ids already downloaded, copies the asset into the custom emotion
     * directory, syncs the record into the database and marks it downloaded. Any failure, checked
     * ones included, leaves through sneakyThrow.
     */
    private void initLocalCustomEmotions(DbUtils db) {
        try {
            AssetManager am = context.getResources().getAssets();
            String assetDir = "custom_emotions";

            List<CustomEmotion> cusList = null;
            ListUtils.KeyGetter<CustomEmotion, String> keyGetter = new ListUtils.KeyGetter<CustomEmotion, String>() {
                @Override
                public String key(CustomEmotion ce) {
                    return ce != null ? ce.getId() : null;
                }
            };
            List<CustomEmotion> sortList = new ArrayList<CustomEmotion>();

            for (String fileName : am.list(assetDir)) {
                if (StringUtils.isEmpty(fileName)) {
                    continue;
                }
                //前缀--后缀
                String tmp[] = fileName.split("--");
                // Names without a "--" separator give fewer than two parts and are skipped.
                if (tmp == null || tmp.length < 2) {
                    continue;
                }
                //020100--270101
                String classifyCode = tmp[0].toLowerCase(Locale.US);
                String emotionId = tmp[1].toUpperCase(Locale.US);
                String localName = tmp.length >= 3 ? tmp[2] : "";

                String assetPath = assetDir + "/" + fileName;
                String md5 = PathUtils.digest(assetPath);
                // The size of 100 is a placeholder; on the copy path it is replaced by the number
                // of bytes actually copied.
                FileInfo fi = new FileInfo("0", md5, classifyCode, 100L, System.currentTimeMillis(), 0);
                // Integer.parseInt throws on a non-numeric id, which ends the whole loop through
                // the outer catch; syncEmotionPackageRecord logs it and goes on.
                PackageRecord record = new PackageRecord(Integer.parseInt(emotionId), null, "emotion1", null, 0.0, Defaults.DEFAULT.getValue(), 0, 0, fi, null);

                CustomEmotion local = SkinIntentHelper.convert(record, CustomEmotion.class);
                if (local != null) {
                    local.setId("-" + emotionId);
                    local.setLocalNameId(localName);
                    local.setLocalPath(fi.getLocalPath());
                    sortList.add(local);
                }

                if (local == null) {
                    // The database list is loaded only once, at the first asset that needs it, and
                    // reloaded after each syncRecords call.
                    if (cusList == null) {
                        cusList = SkinIntentHelper.loadAll(db, CustomEmotion.class);
                    }
                    CustomEmotion existing = ListUtils.find(cusList, emotionId, keyGetter);
                    if (existing != null && existing.isDownloaded()) {
                        continue;
                    }

                    String destDir = getCustomEmotionDir(classifyCode);
                    long size = 0;
                    final File fd = new File(destDir);
                    File tmpFile = new File(fd.getPath() + ".tmp");
                    // The copy goes to a ".tmp" sibling and is renamed only once complete, so a
                    // partial copy never sits at the destination; when the destination already
                    // exists, nothing is copied and the size stays 0.
                    if (!fd.exists()) {
                        InputStream in = null;
                        FileOutputStream fos = null;
                        try {
                            in = am.open(assetPath);
                            fos = new FileOutputStream(tmpFile);
                            size = IoUtils.copy(in, fos, 32768);
                            tmpFile.renameTo(fd);
                            LOG.info("initLocalCustomEmotionPackages copy file:" + assetPath);
                        } finally {
                            IoUtils.close(in);
                            IoUtils.close(fos);
                            // Runs after every copy attempt; after a successful rename the
                            // temporary file is gone, so only a failed copy leaves something to
                            // delete.
                            FileUtils.delete(tmpFile);
                        }
                    }
                    fi.setSize(size);

                    // syncRecords takes a Vector, so the single record is wrapped in one; the list
                    // is then reloaded so that find sees the new row.
                    Vector<PackageRecord> records = new Vector<PackageRecord>(1);
                    records.add(record);
                    SkinIntentHelper.syncRecords(db, records, cusList, PackageRecord.class, CustomEmotion.class);
                    LOG.info("initLocalCustomEmotionPackages updateRecordList:" + toJsonString(record));
                    cusList = SkinIntentHelper.loadAll(db, CustomEmotion.class);

                    CustomEmotion ce = ListUtils.find(cusList, emotionId, keyGetter);
                    if (ce != null) {
                        ce.onDownloadSuccess(db, getCustomEmotionDir(classifyCode));
                        LOG.info("initLocalCustomEmotionPackages onPackageDownloadSuccess:" + toJsonString(ce));
                    }
                }
            } //end assetDir->fileName

            // The list is sorted and the field swapped while holding this object's monitor, which
            // getSortedCustomEmotions also takes.
            synchronized (this) {
                Collections.sort(sortList, new Comparator<CustomEmotion>() {
                    @Override
                    public int compare(CustomEmotion o1, CustomEmotion o2) {
                        int id1 = Integer.parseInt(o1.getId());
                        int id2 = Integer.parseInt(o2.getId());
                        return id1 == id2 ? 0 : id1 > id2 ? -1 : 1;
                    }
                });
                sortedCustomEmotions = sortList;
            }

        } catch (Throwable e) { throw sneakyThrow(e); }
    }

    // 原样重新抛出，不包装受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public int getNewStickerCount() {
        return PrefsHelper.getInt(PREF_KEY_NEW_STICKERS);
    }

    /**
     * A positive count is added to the stored count, while zero or a negative value overwrites it.
     * When no reset time is stored yet, a positive count only records the current time and
     * returns, without storing the count or broadcasting. For example, with 3 stored, a count of 2
     * and the interval not yet passed, it stores 5 and broadcasts.
     */
    public void updateNewStickerCount( int count ) {
        if (count > 0) {
            long last = getLastResetTime();
            long current = System.currentTimeMillis();
            if (last == 0) {
                saveLastResetTime(current);
                return;
            }
            // DAY_IN_MILLIS is a long, so multiplying it by the interval does not overflow int. For
            // example, 3 days gives 259,200,000 ms. Once that interval has passed, the red-dot
            // clicked flag is cleared so the indicator can show again.
            if (current - last > DateUtils.DAY_IN_MILLIS * AdConfig.getIntervalDays()) {
                saveLastResetTime(current);
                setImageRedClicked(false);
            }
            count += getNewStickerCount();
        }

        PrefsHelper.putInt(PREF_KEY_NEW_STICKERS, count);
        BroadcastUtils.sendBroadcast(context, mainHandler, null, ACTION_EMO_IMAGE_UPDATE);
    }


    /**
     * Searches a copy of the list by id and returns null for an empty id or when nothing matches.
     */
    public EmojiPackage getEmojiPackage(final String emotionId) {
        List<EmojiPackage> packages = getEmojiPackages();
        if (packages == null || TextUtils.isEmpty(emotionId)) {
            return null;
        }
        EmojiPackage ep = ListUtils.find(packages, emotionId, new ListUtils.KeyGetter<EmojiPackage, String>() {
            @Override
            public String key(EmojiPackage obj) {
                return obj.getId();
            }
        });
        return ep;
    }

    public List<EmojiPackage> getEmojiPackages() {
        synchronized (this) {
            return ListUtils.copy(emojiPackages);
        }
    }


    /**
     * Clears the list and rebuilds it, adding one EmojiPackage for each entry in the emopkg
     * directory. Inside each entry, ".gzip" files set the gzip path and ".jpg" or ".png" files are
     * added as images. Every file overwrites the name, so the last file listFiles returns gives
     * it. An exception is printed and leaves the list holding whatever was added before it.
     */
    private synchronized void loadEmoticonPackages() {
        try {
            AppUtils.ensureDir(context, "emopkg", getEmopkgDir());
            emojiPackages.clear();
            File[] packages = new File(getEmopkgDir()).listFiles();

            for (File pkg : packages) //pkg:返回目录下的文件（夹）
            {
                EmojiPackage ep = new EmojiPackage();
                File[] files = pkg.listFiles();
                for (File file : files) {
                    if (file.getName().endsWith(".gzip")) {
                        ep.setGzipPath(file.getAbsolutePath());
                    }
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                        ep.addImagePath(file.getAbsolutePath());
                    }
                    ep.setName(file.getName());
                }
                emojiPackages.add(ep);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the given list in place, newest download first, while holding the list's own monitor,
     * and returns that same list.
     */
    public List<EmotionPackage> sortEmotions(List<EmotionPackage> result)
    {
        Comparator<EmotionPackage> cp = new DownloadTimeComparator();
        if (!result.isEmpty()) {
            synchronized (result) {
                Collections.sort(result, cp);
            }
        }
        return result;
    }


    /**
     * Orders by downloaded time, larger first: with times 500 and 300 it returns -1, so the
     * package with 500 comes first.
     */
    public class DownloadTimeComparator implements Comparator<EmotionPackage> {

        @Override
        public int compare(EmotionPackage o1, EmotionPackage o2) {
            long t1 = o1.getDownloadedTime();
            long t2 = o2.getDownloadedTime();
            return t1 > t2 ? -1 : t1 == t2 ? 0 : 1;
        }
    }


    /**
     * Any progress other than -1 counts as downloaded here, including a download that has only
     * partly completed.
     */
    public static boolean isDownloaded(String emotionId) {
        DownloadManager dm = DownloadManager.getInstance();
        long progress = dm.getProgress(getEmotionKey("" + emotionId));
        return progress != -1;
    }

    /**
     * Checks only the last path segment, so "/a/b/c.gif" is tested as "c.gif".
     */
    public static boolean isSupportedMedia(String fileName) {
        if (fileName == null) {
            return false;
        }
        int index = fileName.lastIndexOf("/");
        if (index >= 0) {
            fileName = fileName.substring(index + 1,
                    fileName.length());
        }
        return StringUtils.isSupportedFormat(fileName);
    }

    /**
     * Reads one character before the cursor; it returns true only when that character exists and
     * is not a newline, and false when there is no input connection.
     */
    private boolean hasTextBeforeCursor() {
        if (LatinIME.getInstance().getCurrentInputConnection() != null) {
            CharSequence text = LatinIME.getInstance().getCurrentInputConnection().getTextBeforeCursor(1, 0);
            return text != null && text.length() != 0 && text.charAt(0) != '\n';
        } else {
            return false;
        }
    }

    public String getExternalEmojiUri(int code, int extra) {
        String entry = "emoji_" + Integer.toHexString(code) + ".png";
        if (externalEntries != null && externalEntries.contains(entry)) {
            return "zipcached://" + getInstance().getExternalEmojiPath(PrefsHelper.getString(PREF, EXTERNAL_EMOTION_EMOJI, "") + ".emj")
                    + "#zip://" + entry;
        }
        return null;
    }

    /**
     * Returns the row whose id is the image download key, or null when there is none or the query
     * throws.
     */
    public RecordDownloadStatus getDownloadStatus(String emotionId) {
        RecordDownloadStatus status = null;
        try {
            DbUtils db = DbManager.getInstance().getDbUtils();
            Selector selector = Selector.from(RecordDownloadStatus.class);
            selector.where("id", "=", getImageDownloadKey(emotionId));
            status = db.findFirst(selector);
        } catch (Exception e) {
            BroadcastUtils.logException(e);
        }

        return status;
    }

    /**
     * Cancels any download running under the emotion's key and then records status 1 with the
     * given progress; exceptions from either step are dropped.
     */
    public synchronized void startDownload(EmotionPackage emotionPackage, int progress) {
        try {
            DownloadManager.getInstance().cancel(getEmotionKey(emotionPackage.getId()));
            saveDownloadStatus(emotionPackage, 1, progress);
        } catch (Exception ex) {
        }
    }

    /**
     * saveOrUpdate matches on the id built from the emotion id, so calling again for the same
     * emotion overwrites its row.
     */
    public synchronized void saveDownloadStatus(EmotionPackage emotionPackage, int downloadStatus, int progress) {
        try {
            DbUtils db = DbManager.getInstance().getDbUtils();
            RecordDownloadStatus status = new RecordDownloadStatus();
            status.setId(getImageDownloadKey(emotionPackage.getId()));
            status.setMd5(emotionPackage.getMd5());
            status.setStatus(downloadStatus);
            status.setTotalLenght(emotionPackage.getLength());
            status.setUrl(emotionPackage.getUrl());
            status.setDownloadPercent(progress);

            db.saveOrUpdate(status);
        } catch (Exception e) {
            BroadcastUtils.logException(e);
        }
    }

    /**
     * Removes the status row for that emotion; the emotion listener calls this on a successful
     * download.
     */
    public void deleteDownloadStatus(String emotionId) {
        try {
            DbManager.getInstance().getDbUtils().delete(RecordDownloadStatus.class,
                    WhereBuilder.b("id", "=", getImageDownloadKey(emotionId)));
        } catch (Exception e) {
            BroadcastUtils.logException(e);
        }
    }


    /**
     * The inner block takes the same monitor again, which Java allows because monitors are
     * reentrant.
     */
    public synchronized List<EmotionPackage> getEmotions() {
        synchronized (this) {
            return ListUtils.copy(emotions);
        }
    }


    public EmotionPackage getEmotionById(final String emotionId) {
        List<EmotionPackage> emotions = getEmotions();
        if (emotions == null || TextUtils.isEmpty(emotionId)) {
            return null;
        }
        EmotionPackage ep = ListUtils.find(emotions, emotionId, new ListUtils.KeyGetter<EmotionPackage, String>() {
            @Override
            public String key(EmotionPackage obj) {
                return obj.getId();
            }
        });
        return ep;
    }

    /**
     * A null list is ignored, so a failed database load keeps the previous contents.
     */
    private synchronized void setEmotions(List<EmotionPackage> emotions) {
        if (emotions != null) {
            this.emotions = emotions;
        }
    }

    private synchronized void setCustomEmotions(List<CustomEmotion> customEmotions) {
        if (customEmotions != null) {
            this.customEmotions = customEmotions;
        }
    }

    private synchronized void setComposedEmotions(List<ComposedEmotion> composedEmotions) {
        if (composedEmotions != null) {
            this.composedEmotions = composedEmotions;
        }
    }

    /**
     * Context.getDir creates the private directory if it is missing; getEmotionDir places named
     * entries inside this same folder.
     */
    public String getEmopkgDir() {
        return context.getDir("emopkg", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public String getEmotionDir(String localName) {
        return context.getDir("emopkg", Context.MODE_PRIVATE).getAbsolutePath() + "/" + localName;
    }

    // CustomEmotion
    public String getCustomEmotionDir(String localName) {
        return context.getDir("custom_emotions", Context.MODE_PRIVATE).getAbsolutePath() + "/" + localName;
    }

    public String getExternalEmojiPath(String name) {
        return context.getDir("external_emojis", Context.MODE_PRIVATE).getAbsolutePath() + "/" + name;
    }

    public String getCustomEmotionImageDir() {
        return context.getDir("custom_emotion_images", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public String getComposedDir() {
        return context.getDir("custom_composed_emotions", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public synchronized List<CustomEmotion> getCustomEmotions() {
        return ListUtils.copy(customEmotions);
    }

    /// 按照 id 降序排列的缓存
    public synchronized List<CustomEmotion> getSortedCustomEmotions() {
        return ListUtils.copy(sortedCustomEmotions);
    }


    /**
     * Copies the list and returns a subList view of the copy holding its first 10 entries, so
     * changes to the result never reach emotions.
     */
    public synchronized List<EmotionPackage> getTopEmotions() {
        List<EmotionPackage> topEmotions = ListUtils.copy(emotions);
        if (topEmotions != null && topEmotions.size() >= 10) {
            return topEmotions.subList(0, 10);
        } else {
            return topEmotions;
        }
    }

    public List<File> getEmotionImages() {
        synchronized (emotionImages) {
            return ListUtils.copy(emotionImages);
        }
    }

    /**
     * Returns an empty list unless the gray check passes; that check reads the remote config and
     * builds a new GrayChecker on every call.
     */
    public synchronized List<ComposedEmotion> getComposedEmotions() {
        List<ComposedEmotion> result;

        if (!isGrayExternalEmoji()) {
            result = new ArrayList<ComposedEmotion>();
        } else {
            synchronized (this) {
                result = ListUtils.copy(composedEmotions);
            }
        }
        return result;
    }

    public List<File> getComposedFiles() {
        synchronized (composedFiles) {
            return ListUtils.copy(composedFiles);
        }
    }

    /**
     * The output is named with the current time in milliseconds and no extension, and it is added
     * at the front of composedFiles to keep the newest first. It returns null when info is null,
     * when composing fails or when it throws.
     */
    public File composeEmotion(MediaInfo info, Bitmap... blend) {
        File composed = null;
        if (info != null) {
            String dest = getComposedDir() + "/" + System.currentTimeMillis();
            File tmp = new File(dest);
            try {
                if (info.composeTo(dest, blend)) {
                    synchronized (composedFiles) {
                        composedFiles.add(0, tmp);
                        composed = tmp;
                    }
                }
            } catch (Throwable e) {
            }
        }
        return composed;
    }

    /**
     * Writes a PNG to a ".tmp" file and renames it, then adds the file at the front of the image
     * list. The quality value of 100 has no effect on lossless PNG output. Any throwable makes it
     * return null, and the finally block removes a leftover temporary file.
     */
    public File saveBitmap( Bitmap bm ) {
        String path = getCustomEmotionImageDir() + "/" + System.currentTimeMillis() + ".png";
        final File file = new File(path);
        final File tmp = new File(path + ".tmp");
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(tmp);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            tmp.renameTo(file);
            synchronized (emotionImages) {
                emotionImages.add(0, file);
            }
        } catch (Throwable e) {
            return null;
        } finally {
            IoUtils.close(fos);
            FileUtils.delete(tmp);
        }
        return file;
    }

    /**
     * Deletes only an existing regular file whose parent path equals the custom image directory,
     * then removes the first matching entry from the list; errors are swallowed.
     */
    public void deleteImageFile(File imgFile) {
        try {
            if (imgFile == null || !imgFile.exists() || !imgFile.isFile()) {
                return;
            }

            String parent = getCustomEmotionImageDir();
            if (!parent.equals(imgFile.getParent())) {
                return;
            }
            imgFile.delete();
            synchronized (emotionImages) {
                for (File tmp : emotionImages) {
                    if (tmp != null && TextUtils.equals(tmp.getAbsolutePath(), imgFile.getAbsolutePath())) {
                        emotionImages.remove(tmp);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    public void deleteComposedPath(String filePath) {
        File imgFile = new File(filePath);
        deleteComposedFile(imgFile);
    }

    /**
     * Applies the same parent-directory check as deleteImageFile, and also removes the ".mp4" and
     * ".gif" siblings that convertToVideo and convertToGif write next to the file.
     */
    public void deleteComposedFile(File compFile) {
        try {
            if (compFile == null || !compFile.exists() || !compFile.isFile()) {
                return;
            }
            String parent = getComposedDir();
            if (!parent.equals(compFile.getParent())) {
                return;
            }

            FileUtils.delete(compFile);
            File mp4File = new File(compFile.getAbsolutePath() + ".mp4");
            FileUtils.delete(mp4File);
            File gifFile = new File(compFile.getAbsolutePath() + ".gif");
            FileUtils.delete(gifFile);
            synchronized (composedFiles) {
                for (File tmp : composedFiles) {
                    if (tmp != null && TextUtils.equals(tmp.getAbsolutePath(), compFile.getAbsolutePath())) {
                        composedFiles.remove(tmp);
                        break;
                    }
                }
            }
        } catch (Throwable e) {

        }
    }


    /**
     * Reuses an existing "<src>.mp4" as a cache. The given info is used only when its URI resolves
     * to srcFile's path; otherwise a new MediaInfo is created for the file. It returns null for
     * unsupported media or a failed conversion.
     */
    public File convertToVideo(File srcFile, MediaInfo info) {
        File dstFile = null;
        if (srcFile != null && isSupportedMedia(srcFile.getAbsolutePath()))  {

            dstFile = new File(srcFile.getAbsolutePath() + ".mp4");
            if (dstFile.exists() && dstFile.isFile()) {
                return dstFile;
            }
            boolean result = false;
            // 如果传入的info的uri指向srcFile则直接使用info
            Uri uri = info != null ? info.getUri() : null;
            if (uri == null || !TextUtils.equals(PathUtils.fromUri(uri), srcFile.getAbsolutePath())) {
                info = MediaInfo.create(1, "0", Uri.fromFile(srcFile), "");
            }
            if (info != null) {
                result = info.toVideo(dstFile.getAbsolutePath(), new Bitmap[0]);
            }
            dstFile = result ? dstFile : null;
        }
        return dstFile;
    }

    /**
     * Same flow as convertToVideo, writing and caching "<src>.gif" instead.
     */
    public File convertToGif(File srcFile, MediaInfo info) {
        File dstFile = null;
        if (srcFile != null && isSupportedMedia(srcFile.getAbsolutePath()))  {

            dstFile = new File(srcFile.getAbsolutePath() + ".gif");
            if (dstFile.exists() && dstFile.isFile()) {
                return dstFile;
            }
            boolean result = false;
            // 如果传入的info的uri指向srcFile则直接使用info
            Uri uri = info != null ? info.getUri() : null;
            if (uri == null || !TextUtils.equals(PathUtils.fromUri(uri), srcFile.getAbsolutePath())) {
                info = MediaInfo.create(1, "0", Uri.fromFile(srcFile), "");
            }
            result = info.toGif(dstFile.getAbsolutePath(), new Bitmap[0]);
            dstFile = result ? dstFile : null;
        }
        return dstFile;
    }

    /**
     * Runs on the TaskQueue: call converts the request file to a GIF or MP4 and copies it into the
     * cache directory, then onResult either commits the copy through commitCustomFile or reports
     * failure. Analytics record each stage and the reason for any error.
     */
    public static class EmotionFileTask implements TaskCallback<File> {
        private CommitRequest request;
        private String emotionId;
        private TextSink target;

        public EmotionFileTask(String emotionId, TextSink target, CommitRequest request) {
            this.request = request;
            this.emotionId = StringUtils.valueOf(emotionId);
            this.target = target;
        }

        @Override
        public void onStart() {
            Analytics.emotion.onFileStart(emotionId);
        }

        @Override
        public File call() {
            File dstFile = null;
            if (emotionId == null || request == null || request.file == null) {
                Analytics.emotion.onFileError(emotionId, "EditInfo");
                return null;
            }
            EmotionManager em = EmotionManager.getInstance();
            // The format, GIF or video, is chosen from the emotion id alone.
            boolean isGif = ShareHelper.isGif(emotionId);
            File tmp = isGif ? em.convertToGif(request.file, null)
                    : em.convertToVideo(request.file, null);
            if (tmp != null && tmp.isFile()) {
                StringBuffer buffer = new StringBuffer();
                // File.hashCode comes from the pathname, so the same converted file always maps to
                // the same cache name, for example "<cache>/exp<hash>.gif".
                buffer.append(CacheUtils.getDir()).append(File.separator).append("exp").
                        append(tmp.hashCode()).append(isGif ? ".gif" : ".mp4");
                File dest = new File(buffer.toString());
                if (!CacheUtils.copyFile(tmp.getAbsolutePath(), dest.getAbsolutePath())) {
                    dest = null;
                }
                dstFile = dest;
                if (dstFile == null) {
                    Analytics.emotion.onFileError(emotionId, "Copy");
                }
            } else {
                Analytics.emotion.onFileError(emotionId, "Convert");
            }
            return dstFile;
        }

        @Override
        public void onResult(File dstFile) {
            if (dstFile == null) {
                ShareHelper.notifyFailure(MainApp.getInstance());
            } else {
                EmotionManager.getInstance().commitCustomFile(emotionId, target, dstFile);
                Analytics.emotion.onFileDone(emotionId);
            }
        }
    }

    /**
     * The only request type is TYPE_CUSTOM, the default, and it is the only type commitEmojiAsync
     * acts on.
     */
    public static class CommitRequest {
        public static final int TYPE_CUSTOM = 2;

        public int type = TYPE_CUSTOM;
        public File file;

        public CommitRequest(File file) {
            this.file = file;
        }
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void clearPendingSearch() {
        pendingSearch = null;
    }

    public void setPendingSearch(String query) {
        pendingSearch = query;
    }

    public String getPendingSearch() {
        return pendingSearch;
    }

    public void syncEmotionPackages(boolean forceSync) {
        syncEmotionPackageRecord(forceSync, -1);
    }

    /**
     * Runs the local setup first: it copies bundled custom emotions, rebuilds the emoticon package
     * list and fills any empty list from the database. Only when the sync manager reports a sync
     * due, or forceSync is set, does it call the server; on a successful response it merges
     * built-in, custom and composed records, marks the sync done, reloads all three lists and
     * broadcasts ACTION_EMOTION_UPDATE. Exceptions are printed; errors are rethrown.
     */
    public void syncEmotionPackageRecord(boolean forceSync, int source) {
        LOG.debug("syncEmotionPackageRecord");
        DbUtils db = DbManager.getInstance().getDbUtils();
        try {
            initLocalCustomEmotions(db);
        } catch (Exception ex) {
            LOG.warn("initLocalCustomEmotionPackages: ", ex);
        }

        loadEmoticonPackages();

        // Lists are loaded only when empty, so runs without a server sync keep what is already in
        // memory.
        if (ListUtils.size(emotions) <= 0) {
            setEmotions(SkinIntentHelper.loadAll(db, EmotionPackage.class));
        }

        if (ListUtils.size(customEmotions) <= 0) {
            setCustomEmotions(SkinIntentHelper.loadAll(db, CustomEmotion.class));
        }

        if (ListUtils.size(composedEmotions) <= 0) {
            setComposedEmotions(SkinIntentHelper.loadAll(db, ComposedEmotion.class));
        }

        try {
            SyncManager sm = SyncManager.getInstance();
            boolean syncDue = sm.isSyncDue();
            if (syncDue || forceSync) {
                // The count sent with the request is -1 unless source is 1, in which case it is
                // 80.
                int times = -1;
                if( source == 1 ) {
                    times = 80;
                }
                SyncRequest request = new SyncRequest(ApiHelper.getAppInfo(), null, times);
                ImeServiceApi api = ImeServiceApi.getService();
                SyncResponse response = api.syncEmotions(request);

                if (ApiHelper.getStatus(response) == ResponseStatus.SUCCESS.getCode()) {
                    Analytics.sync.onSyncStart();
                    Analytics.sync.onSyncEnd();
                    // 同步内置表情
                    if (response.getEmotions() != null) {
                        Vector<EmotionItem> records = response.getEmotions();
                        List<EmotionPackage> packages = SkinIntentHelper.loadAll(db, EmotionPackage.class);

                        // The new-sticker count starts at the response size and drops by one for
                        // each item whose id is at or below the highest stored package id. For
                        // example, with stored ids 5 and 7 and response ids 6, 8 and 9, maxId is
                        // 7, so only 6 is subtracted and the count is 2. With no stored packages,
                        // maxId stays 0.
                        int maxId = 0;
                        for (EmotionPackage pkg: packages) {
                            maxId = Math.max(Integer.parseInt(pkg.getId()), maxId);
                        }
                        int count = records.size();
                        for (EmotionItem item: records) {
                            if (item.getId() <= maxId) {
                                count--;
                                continue;
                            }
                            for (EmotionPackage ep: packages) {
                                if (ep.getId().equals(item.getId())) {
                                    count--;
                                    break;
                                }
                            }
                        }
                        // The count is taken before syncRecords writes the new records, since
                        // afterwards the stored ids would include the incoming ones.
                        updateNewStickerCount(count);
                        SkinIntentHelper.syncRecords(db, records, packages, EmotionItem.class, EmotionPackage.class);
                        for (EmotionPackage em: packages) {
                            LOG.debug("emotion : " + em.getName() + ", download : " + em.getLocalDownloads());
                        }
                        LOG.debug("emo num : " + response.getEmotions().size());
                    }
                    // 同步自定义表情
                    if (response.getCustomEmotions() != null) {
                        List<CustomEmotion> cusList = SkinIntentHelper.loadAll(db, CustomEmotion.class);
                        SkinIntentHelper.syncRecords(db, response.getCustomEmotions(), cusList, PackageRecord.class, CustomEmotion.class);
                    }

                    // 同步合成表情
                    ComposedRequest cRequest = new ComposedRequest(ApiHelper.getAppInfo(), null);

                    ComposedResponse cResponse = api.fetchComposed(cRequest);
                    if (!ApiHelper.isStatus(cResponse, ResponseStatus.SUCCESS)) {
                        //nop
                    } else if (cResponse != null && cResponse.getComposed() != null) {
                        Vector<ComposedRecord> records = cResponse.getComposed();

                        if (records != null) {
                            // Every composed row is deleted before the merge, and the list passed
                            // in is loaded after the delete, so the server's list replaces the
                            // local rows. This happens only on a successful response with a
                            // non-null list.
                            SkinIntentHelper.deleteAll(db, ComposedEmotion.class);
                            SkinIntentHelper.syncRecords(db, records,
                                    SkinIntentHelper.loadAll(db, ComposedEmotion.class), ComposedRecord.class, ComposedEmotion.class);
                        }
                    }

                    // The sync is marked done only after all three merges, and the lists are then
                    // reloaded so readers see the merged rows.
                    sm.markSynced();
                    setEmotions(SkinIntentHelper.loadAll(db, EmotionPackage.class));
                    setCustomEmotions(SkinIntentHelper.loadAll(db, CustomEmotion.class));
                    setComposedEmotions(SkinIntentHelper.loadAll(db, ComposedEmotion.class));
                    BroadcastUtils.sendBroadcast(context, mainHandler, null, ACTION_EMOTION_UPDATE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Lists the PNG files in the custom image directory, sorts them newest first and replaces
     * emotionImages under its own lock; the sort runs on the fixed-size array-backed list, which
     * allows in-place sorting.
     */
    void refreshImageFiles() {
        String dir = getCustomEmotionImageDir();
        File[] files = new File(dir).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getPath().endsWith(".png");
            }
        });
        List<File> tmp = Arrays.asList(files);
        // 按照修改时间降序排列
        Collections.sort(tmp, imageTimeComparator);

        synchronized (emotionImages) {
            emotionImages.clear();
            emotionImages.addAll(tmp);
        }
    }

    /**
     * Does the same for supported media in the composed directory, filling composedFiles.
     */
    void refreshComposedFiles() {
        String dir = getComposedDir();
        File[] files = new File(dir).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (!file.isFile()) {
                    return false;
                }
                String path = file.getPath();
                return isSupportedMedia(path);
            }
        });
        List<File> tmp = Arrays.asList(files);
        // 按照修改时间降序排列
        Collections.sort(tmp, composedTimeComparator);

        synchronized (composedFiles) {
            composedFiles.clear();
            composedFiles.addAll(tmp);
        }
    }

    /**
     * Commits the text unchanged and records it with CommitTracker.
     */
    private void commitContent(TextSink target, EmojiContent content) {
        String text = content.getText();
        target.commitText(text);
        CommitTracker.onCommit(text);
    }

    /**
     * Types 0 and 1 commit the text unchanged, type 2 commits it on a line of its own, and any
     * other type commits nothing. A type 1 item falls through the later else-if chain without
     * matching, so it is committed once.
     */
    public void commitEmoji(LatinIME ime, TextSink target, EmojiContent content) {
        if (ime == null || target == null || content == null) {
            LOG.warn("commitEmoji: param null");
            return;
        }
        int type = content.getType();
        if (type == 1) {
            commitContent(target, content);
        }
        if (type == 2) {
            // 独占一行提交
            String text = content.getText();
            // For example, "abc" becomes "\nabc\n" when text sits before the cursor, and "abc\n"
            // at the start of a line.
            if (text != null && !text.endsWith("\n")) {
                text = text + "\n";
            }
            if (text != null && !text.startsWith("\n") && hasTextBeforeCursor()) {
                text = "\n" + text;
            }
            target.commitText(text);
            CommitTracker.onCommit(text);
        } else if (type == 0) {
            commitContent(target, content);
        }
    }

    /**
     * The MIME checks on the path pick GIF commit or video commit; a file matching neither is not
     * committed. The video path is normalised first.
     */
    public void commitCustomFile(String id, TextSink target, File localFile) {
        if (id == null || target == null || localFile == null) {
            LOG.warn("commitCustom params has null!");
            return;
        }

        // 提交本地的表情文件
        if (MimeUtils.matches(localFile.getAbsolutePath(), "image/gif")) {
            getOrCreateShareHelper().commitGif(context, localFile.getAbsolutePath(), id, target);
        }
        if (MimeUtils.matches(localFile.getAbsolutePath(), "video/mpeg")) {
            String path = PathUtils.normalize(localFile.getAbsolutePath());
            getOrCreateShareHelper().commitVideo(context, path, id, target);
        }
    }


    /**
     * ime must not be null, because its editor info is read first and passed on to the share
     * helper.
     */
    public void commitComposedEmoji(LatinIME ime, TextSink target, EmojiContent content) {
        EditorInfo attribute = ime.getCurrentInputEditorInfo();
        getOrCreateShareHelper().commitComposed(context, content, attribute, target);
    }

    /**
     * 发起异步Commit请求，目前只支持自定义表情提交
     * {@link CommitRequest#TYPE_CUSTOM}类型
     * @param id 自定义表情Id
     * @param target 提交目标
     * @param request File提交参数
     */
    public void commitEmojiAsync(String id, TextSink target, CommitRequest request) {
        // A null argument is only logged; a request of any type other than TYPE_CUSTOM is dropped
        // without logging.
        if (id == null || target == null || request == null) {
            LOG.debug("param error");
        } else if (request.type == CommitRequest.TYPE_CUSTOM) {
            EmotionFileTask task = new EmotionFileTask(id, target, request);
            taskQueue.submit(task, 10);
        }
    }

    /**
     * Clamps the stored value into 0 to 3, so a stored 7 reads as 3 and -2 reads as 0.
     */
    public int getMaskSelected() {
        int maskSelected = PrefsHelper.getInt(PREF, CUSTOM_EMOTION_MASK_SELECTED, 0);
        maskSelected = maskSelected < 0 ? 0 : maskSelected;
        maskSelected = maskSelected > 3 ? 3 : maskSelected;
        return maskSelected;
    }

    /**
     * Values outside 0 to 3 are rejected with false and nothing is written.
     */
    public boolean setMaskSelected( int selected ) {
        boolean success = false;
        if (selected >=0 && selected <= 3) {
            PrefsHelper.putInt(PREF, CUSTOM_EMOTION_MASK_SELECTED, selected);
            success = true;
        }
        return success;
    }

    /**
     * 导入外置表情
     * @param in zip文件的输入流
     * @param id 外置表情id，用于保存
     * @return 执行成功与否
     * @throws IOException
     */
    public boolean importExternalEmoji(InputStream in, String id) throws IOException {
        String name = getExternalEmojiPath(id + ".emj");
        File dst = new File(name);
        File tmp = new File(name + ".tmp");
        boolean success = false;
        ZipFile zip = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmp);
            IoUtils.copy(in, fos);
            fos.close();

            zip = new ZipFile(tmp);
            Set<String> entries = new HashSet<String>();
            Enumeration<? extends ZipEntry> ze = zip.entries();
            while(ze.hasMoreElements()) {
                entries.add(ze.nextElement().getName());
            }
            zip.close();

            if (tmp.renameTo(dst)) {
                PathUtils.clearCache();
                externalEntries = entries;
                success = true;
                PrefsHelper.putString(PREF, EXTERNAL_EMOTION_EMOJI, id);
            }
        } finally {
            IoUtils.close(fos);
            IoUtils.close(zip);
            FileUtils.delete(tmp);
        }
        return success;
    }

    /**
     * 是否为当前导入的外置表情
     */
    public boolean isCurrentExternalEmoji(String id) {
        String pref = PrefsHelper.getString(PREF, EXTERNAL_EMOTION_EMOJI, "");
        return StringUtils.equals(pref, id);
    }

    /**
     * 对外置的文件进行预处理，预先打开，缓存
     * @return 是否成功
     */
    public boolean loadExternalEmojiZip() {
        boolean success = false;
        String id = PrefsHelper.getString(PREF, EXTERNAL_EMOTION_EMOJI, "");
        if (StringUtils.isEmpty(id)) {
            externalEntries = null;
            success = true;
        } else {
            String name = getExternalEmojiPath(id + ".emj");
            File dst = new File(name);
            ZipFile zip = null;
            try {
                zip = new ZipFile(dst);
                Set<String> entries = new HashSet<String>();
                Enumeration<? extends ZipEntry> ze = zip.entries();
                while(ze.hasMoreElements()) {
                    entries.add(ze.nextElement().getName());
                }
                zip.close();

                externalEntries = entries;
                success = true;
            } catch (Exception e) {
                success = false;
            } finally {
                IoUtils.close(zip);
            }
        }
        return success;
    }

    /**
     * 删除外置表情
     * @return 是否成功
     */
    public boolean removeExternalEmoji() {
        PathUtils.clearCache();
        final String name = getExternalEmojiPath(PrefsHelper.getString(PREF, EXTERNAL_EMOTION_EMOJI, "") + ".emj");

        FileUtils.delete(new File(name));
        externalEntries = null;
        PrefsHelper.putString(PREF, EXTERNAL_EMOTION_EMOJI, "");
        return true;
    }

    /**
     * Both ById methods pass a null listener, so only the listener registered for the type gets
     * callbacks.
     */
    public synchronized boolean downloadEmotionById(String emotionId) {
        return downloadEmotion(emotionId, null);
    }

    public synchronized boolean downloadCustomEmotionById(String emotionId) {
        return downloadCustomEmotion(emotionId, null);
    }


    /**
     * Looks the id up in the in-memory list, so it returns false until a sync or a database load
     * has filled emotions, and also when the record or its file info is missing. The download goes
     * into the emopkg directory under the file name, keyed by getEmotionKey.
     */
    public synchronized boolean downloadEmotion(String emotionId, DownloadManager.Listener listener) {
        final EmotionPackage emotion = ListUtils.find(emotions, emotionId, new ListUtils.KeyGetter<EmotionPackage, String>() {
            @Override
            public String key(EmotionPackage obj) {
                return obj != null ? obj.getId() : null;
            }
        });
        if (emotion == null || emotion.getDeserialized() == null) {
            return false;
        }
        FileInfo fi = emotion.getDeserialized().getFileInfo();
        if (fi == null) {
            return false;
        }
        DownloadManager.getInstance().enqueue(getEmotionKey(emotionId), DOWNLOAD_TYPE_EMOTION, getEmotionDir(fi.getFileName()), fi, true, emotion, listener);
        return true;
    }

    /**
     * Same as downloadEmotion for custom emotions: keyed by getCustomEmotionKey and saved under
     * the custom emotion directory.
     */
    public synchronized boolean downloadCustomEmotion(String emotionId, DownloadManager.Listener listener) {
        final CustomEmotion customEm = ListUtils.find(customEmotions, emotionId, new ListUtils.KeyGetter<CustomEmotion, String>() {
            @Override
            public String key(CustomEmotion obj) {
                return obj != null ? obj.getId() : null;
            }
        });
        if (customEm == null || customEm.getDeserialized() == null) {
            return false;
        }
        FileInfo fi = customEm.getDeserialized().getFileInfo();
        if (fi == null) {
            return false;
        }

        DownloadManager.getInstance().enqueue(getCustomEmotionKey(emotionId), DOWNLOAD_TYPE_CUSTOM_EMOTION, getCustomEmotionDir(fi.getFileName()), fi, customEm, listener);
        return true;
    }

    /**
     * For example, "12" gives "custom_emotion_12", distinct from the built-in "emotion_12" key.
     */
    public static String getCustomEmotionKey(String id) {
        return "custom_emotion_" + id;
    }

    /**
     * Removes an entry only when one with a local path is found. Deletion errors are printed, and
     * the broadcast and the true result still follow.
     */
    public synchronized boolean removeCustomEmotion(final String emotionId) {
        final CustomEmotion customEm = ListUtils.find(customEmotions, emotionId, new ListUtils.KeyGetter<CustomEmotion, String>() {
            @Override
            public String key(CustomEmotion obj) {
                return obj != null ? obj.getId() : null;
            }
        });
        if (customEm == null || StringUtils.isEmpty(customEm.getLocalPath())) {
            return false;
        }

        try {
            customEm.deleteFiles();
            customEm.deleteRecord(DbManager.getInstance().getDbUtils());
        } catch (Exception e) {
            e.printStackTrace();
        }
        BroadcastUtils.sendBroadcast(context, mainHandler, SkinIntentHelper.build(null, customEm), ACTION_CUSTOM_EMOTION_REMOVED);
        return true;
    }

    /**
     * Works like removeCustomEmotion, and also rebuilds the emoticon package list before
     * broadcasting.
     */
    public synchronized boolean removeEmotion(final String emotionId) {
        final EmotionPackage emotion = ListUtils.find(emotions, emotionId, new ListUtils.KeyGetter<EmotionPackage, String>() {
            @Override
            public String key(EmotionPackage obj) {
                return obj != null ? obj.getId() : null;
            }
        });
        if (emotion == null || StringUtils.isEmpty(emotion.getLocalPath())) {
            return false;
        }

        try {
            emotion.deleteFiles();
            emotion.deleteRecord(DbManager.getInstance().getDbUtils());
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadEmoticonPackages();
        BroadcastUtils.sendBroadcast(context, mainHandler, SkinIntentHelper.build(null, emotion), ACTION_EMOTION_REMOVED);
        return true;
    }

    public boolean isImageRedClicked() {
        return PrefsHelper.getBoolean(PREF_KEY_IMAGE_RED_CLICKED);
    }
    public void setImageRedClicked(boolean clicked) {
        PrefsHelper.putBoolean(PREF_KEY_IMAGE_RED_CLICKED, clicked);
    }

    /**
     * True only while the stored count is positive and the red dot has not been tapped since the
     * last reset.
     */
    public boolean hasNewStickers() {
        return getNewStickerCount() > 0 && !isImageRedClicked();
    }

    /**
     * Returns false when there is no remote config, its value is empty, or GrayChecker throws
     * while being built; otherwise it returns the checker's answer.
     */
    public boolean isGrayExternalEmoji() {
        RemoteConfig config = AppComponents.getInstance().getRemoteConfig();
        String grays = null;
        if (config != null) {
            grays = config.getValue();
        }
        GrayChecker checker = null;
        if (!StringUtils.isEmpty(grays)) {
            try {
                checker = new GrayChecker(context, grays);
            } catch (Exception e) {
                LOG.warn("isGrayExternalEmotionEmoji: ", e);
            }
        }
        return checker != null && checker.isGray();
    }
}
