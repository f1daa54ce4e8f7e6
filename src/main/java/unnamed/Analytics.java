/*
 * Records app, ad, skin, guide, sticker and rewarded-ad events as info lines through one slf4j
 * logger, each by a call to record with a fixed event name and the caller's values. The nested
 * classes only group events by feature and call the same record. Instance methods are reached
 * through the shared static instances, while Skin and Sticker have only static methods. track is
 * the one path gated by init, and it logs the bare event name with no parameters.
 */
package unnamed;

import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's event facade. Each event is recorded as one log line "event [params]" through slf4j;
 * recording never throws to the caller.
 */
public class Analytics {
    private static final Logger logger = LoggerFactory.getLogger("Analytics");

    /**
     * Shared objects created when the class loads; the non-static event methods are called through
     * them.
     */
    public static final Analytics instance = new Analytics();
    public static final Events events = new Events();
    public static final Emotion emotion = new Emotion();
    public static final Sync sync = new Sync();
    public static final Tracker tracker = new Tracker();
    /**
     * Set by init and not cleared anywhere in this class; only track reads it, and record ignores
     * it.
     */
    private static boolean initialized;

    /**
     * Arrays.toString prints each parameter with String.valueOf, so a null shows as null:
     * reportIaShow(3, "sticker", 0, "home") logs "ia_show [3, sticker, 0, home]", and an event
     * without parameters logs "content_list_loaded []".
     */
    static void record(String event, Object... params) {
        // The try also covers the toString calls on the parameters, which run while the line is
        // built.
        try {
            logger.info(event + " " + Arrays.toString(params));
        } catch (Exception e) {
            // nothing to do: an event is never worth a crash
        }
    }

    /**
     * Opens the shell's event channel: track records events only once this has run.
     */
    public static void init() {
        initialized = true;
    }

    /**
     * Unlike record, only the name is logged, and nothing is logged before init has run.
     */
    public static void track(String event) {
        if (initialized) {
            logger.info(event);
        }
    }

    /**
     * Start-up time of a process.
     */
    public void report(long elapsedMs, String processName) {
        // Elapsed time comes first, then the process name: report(850, "main") logs "app_start
        // [850, main]".
        record("app_start", elapsedMs, processName);
    }

    public void reportNewsOpen(String url, String channel) {
        record("news_open", url, channel);
    }

    public void reportPushSkinShow(String skinId) {
        record("push_skin_show", skinId);
    }

    public void reportPushSkinClick(String skinId) {
        record("push_skin_click", skinId);
    }

    public void reportSkinDownloaded(String packageName) {
        record("skin_downloaded", packageName);
    }

    /**
     * The type is printed as its int value, ahead of the skin id and source.
     */
    public void reportDownloadClick(int type, String skinId, String source) {
        record("skin_download_click", type, skinId, source);
    }

    public void reportSkinInstalled(String name) {
        record("skin_installed", name);
    }

    /**
     * "skin_pause" is also written by Skin.reportPause with the same parameters and by
     * reportSkinPause with a skin id and a source, so the name alone does not tell which call
     * wrote a line.
     */
    public void reportPause(int type, String skinId) {
        record("skin_pause", type, skinId);
    }

    /**
     * The one-argument and two-argument reportSkinUse both log "skin_use"; the line shows one or
     * two parameters accordingly.
     */
    public static void reportSkinUse(String name) {
        record("skin_use", name);
    }

    public static void reportGalleryClick() {
        record("skin_gallery_click");
    }

    public static void reportCameraClick() {
        record("skin_camera_click");
    }

    public static void reportIaShow(int id, String kind, int position, String screen) {
        record("ia_show", id, kind, position, screen);
    }

    /**
     * Writes "ia_click" with the same four parameters in the same order as reportIaShow's
     * "ia_show".
     */
    public static void logEvent(String id, String kind, int position, String screen) {
        record("ia_click", id, kind, position, screen);
    }

    /**
     * An event of the ad SDK, such as "AdSdkLoaded", with its parameters.
     */
    public static void reportAdEvent(String event, Map<String, Object> params) {
        // The map becomes the only parameter, so for a HashMap the line reads like "AdSdkLoaded
        // [{k=v}]".
        record(event, params);
    }

    /**
     * The skins tab's events.
     */
    public static class Skin {

        public static void reportPackageInstalled(String packageName) {
            record("skin_package_installed", packageName);
        }

        public static void reportAdShow(String screen, String kind, int position) {
            record("skin_ad_show", screen, kind, position);
        }

        public static void reportDownload(int type, String skinId, String source) {
            record("skin_download", type, skinId, source);
        }

        public static void reportPause(int type, String skinId) {
            record("skin_pause", type, skinId);
        }
    }

    /**
     * The rewarded-ad steps, called on the shared instance; each logs a fixed name with no
     * parameters.
     */
    public void onAdRequest() {
        record("rewarded_request");
    }

    public void onAdLoaded() {
        record("rewarded_loaded");
    }

    public void onAdFailedToLoad() {
        record("rewarded_failed");
    }

    public void onAdOpened() {
        record("rewarded_opened");
    }

    public void onAdStarted() {
        record("rewarded_started");
    }

    public void onRewarded() {
        record("rewarded");
    }

    public void onAdClosed() {
        record("rewarded_closed");
    }

    public void onLeftApplication() {
        record("rewarded_left_app");
    }

    public static void reportSkinDownload(String skinId, String source) {
        // "skin_download" is also written by Skin.reportDownload, which adds a type ahead of the
        // skin id and source.
        record("skin_download", skinId, source);
    }

    public static void reportSkinPause(String skinId, String source) {
        record("skin_pause", skinId, source);
    }

    public static void reportSkinUpdate(String skinId) {
        record("skin_update", skinId);
    }

    public static void reportSkinInstall(String skinId, String source) {
        record("skin_install", skinId, source);
    }

    public static void reportSkinUse(String skinId, String source) {
        record("skin_use", skinId, source);
    }

    public void onNotesCount(String count) {
        record("notes_count", count);
    }

    public void onNotesAdd() {
        record("notes_add");
    }

    public void onNoteClick(String position) {
        record("note_click", position);
    }

    public void onStickerDelete(String id) {
        record("sticker_delete", id);
    }

    public void onStickerDeleteConfirm(String id) {
        record("sticker_delete_confirm", id);
    }

    public static void reportGuideShown(String source, int useCount, Map<String, String> extras) {
        // The extras map is printed with its entries after the source and use count.
        record("guide_shown", source, useCount, extras);
    }

    public static void reportGuideClosed(String source, int useCount, Map<String, String> extras) {
        record("guide_closed", source, useCount, extras);
    }

    public static void reportSetupConfig(int setupStep, int useCount, long launchDelaySec, Map<String, String> extras) {
        // The parameters are logged in this order: step, use count, launch delay in seconds, then
        // extras.
        record("setup_config", setupStep, useCount, launchDelaySec, extras);
    }

    /**
     * The push token, sent once after it is first stored.
     */
    public static void sendTokenToMta(String token) {
        // The token is the only parameter, so it is written into the log line in full.
        record("push_token", token);
    }

    /**
     * The set-up guide's events and the content list's.
     */
    public static class Events {

        public void onGuideCreated(Map<String, String> extras) {
            // The set-up guide's methods log the source and use count first where given, and the
            // extras map last.
            record("guide_created", extras);
        }

        public void onEnableClick(String source, int useCount, Map<String, String> extras) {
            record("guide_enable_click", source, useCount, extras);
        }

        public void onSettingsOpened(Map<String, String> extras) {
            record("guide_settings_opened", extras);
        }

        public void onActivateClick(String source, int useCount, Map<String, String> extras) {
            record("guide_activate_click", source, useCount, extras);
        }

        public void onImeEnabled(String source, int useCount, Map<String, String> extras) {
            record("ime_enabled", source, useCount, extras);
        }

        public void onImeActivated(String source, int useCount, Map<String, String> extras) {
            record("ime_activated", source, useCount, extras);
        }

        public void onStartFailedRecovered(Map<String, String> extras) {
            record("start_failed_recovered", extras);
        }

        public void onAgreementClick(Map<String, String> extras) {
            record("guide_agreement_click", extras);
        }

        public void onMemoryBoostChanged(boolean enabled, Map<String, String> extras) {
            // The flag prints as true or false ahead of the extras.
            record("guide_memory_boost", enabled, extras);
        }

        /**
         * A day-based content list came back from the server.
         */
        public void onEvent() {
            record("content_list_loaded");
        }
    }

    /**
     * Sticker and custom emotion downloads and file conversions.
     */
    public static class Emotion {

        public void onDownloadStart(String id) {
            // Each emotion event carries the item id, with a stage, type or flag where the method
            // takes one.
            record("emotion_download_start", id);
        }

        /**
         * Where the download was started from (the stored type), when known.
         */
        public void saveDownloadType(String type, String id) {
            // The type is logged before the id.
            record("emotion_download_type", type, id);
        }

        public void onDownloadComplete(String id) {
            record("emotion_download_complete", id);
        }

        public void clearDownloadType(String type, String id) {
            record("emotion_download_type_done", type, id);
        }

        public void onEmotionFailed(String id, boolean flag) {
            // The flag prints as true or false after the id.
            record("emotion_download_failed", id, flag);
        }

        public void onCustomDownloadStart(String id) {
            record("custom_emotion_download_start", id);
        }

        public void onCustomDownloadComplete(String id) {
            record("custom_emotion_download_complete", id);
        }

        public void onCustomFailed(String id, boolean flag) {
            record("custom_emotion_download_failed", id, flag);
        }

        public void onFileStart(String id) {
            record("emotion_file_start", id);
        }

        public void onFileError(String id, String stage) {
            record("emotion_file_error", id, stage);
        }

        public void onFileDone(String id) {
            record("emotion_file_done", id);
        }
    }

    /**
     * The sticker catalogue sync.
     */
    public static class Sync {

        public void onSyncStart() {
            // The start and end of a sync are logged with no parameters, so matching them up
            // relies on their order in the log.
            record("emotion_sync_start");
        }

        public void onSyncEnd() {
            record("emotion_sync_end");
        }
    }

    /**
     * Sticker downloads started from the keyboard's sticker panel.
     */
    public static class Sticker {

        public static void logDownloadClick(String id) {
            // These are static and are called on the class, not through a shared instance.
            record("sticker_download_click", id);
        }

        public static void logPushDownload(String id) {
            record("push_sticker_download", id);
        }
    }

    /**
     * Use of pushed stickers.
     */
    public static class Tracker {

        public void recordUse(String id) {
            // Reached through the shared tracker instance; logs the sticker id.
            record("push_sticker_use", id);
        }
    }
}
