/*
 * Loads native ads through AdSdkManager and draws them into view containers the caller supplies,
 * and keeps a list of popup windows it can close. init stores the context and registers the SDK
 * with an event listener that forwards to Analytics. It also registers one receiver for package
 * and config broadcasts, which posts onConfigChanged to a background worker. Each show or add
 * method builds an AdRequest from a slot id, a size and a view binder. It then loads and shows the
 * ad, caches it and reports through a listener, or renders an ad that is already loaded. addAd and
 * removeAd share two maps keyed by slot index, and the popup methods synchronize on this instance.
 * init must run first, because every request reads the context it stores.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.InputView;
import com.rendalia.ime.latin.activity.RewardedVideoActivity;
import com.xapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdManager implements AdComponent {

    /**
     * Looks up the instance registered as a component with MainApp rather than creating one, so
     * every caller shares the maps and popup lists below.
     */
    public static AdManager getInstance() {
        return MainApp.getInstance().getComponent(AdManager.class);
    }

    /**
     * The "AdMgr" tag matches getName and the worker name, so log lines, the component name and
     * the worker thread can be matched up.
     */
    static final Logger logger = LoggerFactory.getLogger("AdMgr");

    public static final int ERROR_CODE_INVALID_REQUEST = 0;
    /**
     * broad cast actions
     */
    public static final String ACTION_AD_CONFIG_CHANGED = "com.mob.skeyboard.ACTION_AD_CONFIG_CHANGED";

    /**
     * preference name
     */
    static final String PREF = "ad";
    static final String PREF_KEY_APP_LOCKER_CLICK = "app_locker_click";

    /**
     * Error code indicating that ad failed due to network conditions.
     */
    public static final int ERROR_CODE_NETWORK_ERROR = 1;

    /**
     * Error code indicating that ad failed due to internal server error.
     */
    public static final int ERROR_CODE_INTERNAL_ERROR = 2;

    /**
     * Error code indicating that ad failed due to no ad inventory.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final int SUGGESTION_AD_INDEX = 3;

    public static final int EMOJI_AD_INDEX = 3;

    public static final String BOTTOM_AD_SHOW_TIMES = "bottom_ad_show_times";
    public static final String BOTTOM_AD_CURRENT_TIME = "bottom_ad_current_time";

    /**
     * the delay time for cover show
     */
    private static final int COVER_DELAY_TIME = 60 * 60 * 2;
    public static final String SCHEMA_AD_SDK = "adsdk";
    boolean enabled;
    boolean initialized = false;
    /**
     * Stays null until init runs. Every request builder, LayoutNativeViewBinder and AdSdkManager
     * lookup reads it, so calling a show method before init passes null into all of them.
     */
    Context context;
    /**
     * One receiver is registered twice, once for system package broadcasts and once for local
     * config broadcasts. It only logs the action and always triggers the same reload, whatever the
     * action.
     */
    final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A null intent is logged as an empty action and still triggers a reload.
            final String action = ( null != intent ) ? intent.getAction() : "";
            logger.debug("ConfigBroadcastReceiver:" + action);
            // The reload is handed to taskQueue so that reloadAds runs on the worker and not
            // inside onReceive.
            AdManager.this.taskQueue.post(new Runnable() {
                @Override
                public void run() {
                    onConfigChanged();
                }
            });
        }
    };
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both reload sources use this worker: the initial post in init and every config broadcast.
     */
    final BackgroundWorker taskQueue = new BackgroundWorker("AdMgr", 0, 1);
    /**
     * loadedAds and adContainers share a key, the slot index passed to addAd. Entries are put
     * together in addAd's onLoaded and removed together in removeAd.
     */
    private Map<Integer, Ad> loadedAds = new HashMap<>();
    private Map<Integer, ViewGroup> adContainers = new HashMap<>();
    private AtomicInteger requestIds = new AtomicInteger();
    /**
     * Holds strong references to the popups that dismissAllPopups and dismissUntrackedPopups
     * close. weakPopupWindows only marks which of them count as tracked, without keeping them
     * alive.
     */
    final List<PopupWindow> popupWindows = new ArrayList<>();
    final List<WeakReference<PopupWindow>> weakPopupWindows = new ArrayList<>();
    private AtomicInteger sequenceCounter = new AtomicInteger();

    @Override
    public void init(final Context context) {
        // Stored before anything else, because the SDK init and both receiver registrations below
        // use this.context.
        this.context = context;
        // Every SDK event is forwarded unchanged, name and parameter map, to
        // Analytics.reportAdEvent.
        AdSdkManager.getInstance(context).init(new AdSdkManager.AdSdkConfig.AdSdkConfigBuilder()
                .setListener(new AdSdkManager.EventListener() {
                    @Override
                    public void onEvent(String event, Map<String, Object> params) {
                        Analytics.reportAdEvent(event, params);
                    }
                }).build());
        // Reports init progress through the AdMgr logger; the log call below marks the point after
        // the local receiver is registered.
        ActionTracker track = new ActionTracker(logger, true);
        track.start();

        // package change events
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package add and remove broadcasts carry a package: URI as data, so without this scheme
        // the filter would match none of them.
        filter.addDataScheme("package");
        AppUtils.safeRegisterReceiver(this.context, this.configReceiver, filter);

        // local config broadcasts
        IntentFilter localFilter = new IntentFilter();
        // Both local actions lead to the same onConfigChanged call, so sending either one reloads
        // the ads.
        localFilter.addAction("com.mob.skeyboard.CONFIG_UPDATE");
        localFilter.addAction(ACTION_AD_CONFIG_CHANGED);
        AppUtils.safeRegisterLocalReceiver(this.context, this.configReceiver, localFilter);
        track.log("safeRegisterLocalReceiver");
        // One reload is queued at startup so the config is applied without waiting for the first
        // broadcast.
        this.taskQueue.post(new Runnable() {
            @Override
            public void run() {
                onConfigChanged();
            }
        });
    }

    /**
     * Starts RewardedVideoActivity and passes the three arguments as extras under the rewarded_*
     * keys. That activity reads them, so the keys must stay in step with it.
     */
    public void startRewardedAd(Context context, boolean isUnDownloadRw,
                                int rwSrcType, String rwSrcId) {
        logger.debug("startRewardedAd srcId : " + rwSrcId);
        Intent intent = new Intent(context, RewardedVideoActivity.class);
        intent.putExtra("rewarded_is_downing", isUnDownloadRw);
        intent.putExtra("rewarded_src_type", rwSrcType);
        intent.putExtra("rewarded_src_id", rwSrcId);
        // Needed because the context may not be an Activity, and Android refuses to start an
        // activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    public static boolean isAdDisabled() {
        return false;
    }

    /**
     * Times reloadAds. The finally block writes the duration even if reloadAds throws, and the
     * exception still reaches the worker.
     */
    void onConfigChanged() {
        long t = System.currentTimeMillis();
        try {
            reloadAds();
        } finally {
            logger.info("onConfigChanged used:" + (System.currentTimeMillis() - t) + "ms");
        }
    }

    void reloadAds() {

    }

    @Override
    public String getName() {
        return "AdMgr";
    }

    /**
     * Each fixed-slot method picks a column of AdSlots.AD_SET_ID[AdSlots.AD_INDEX]: default is 1,
     * secondary 5, banner 2, custom 6 and indexed custom 11. Changing these numbers changes which
     * slot id is requested.
     */
    public void showDefaultAd(ViewGroup container, Activity activity) {
        addAd(1, container);
    }

    public void showSecondaryAd(ViewGroup container, Activity activity) {
        addAd(5, container);
    }

    public void showBannerAd(ViewGroup container) {
        addAd(2, container);
    }

    public Drawable getPlaceholderDrawable() {
        return null;
    }

    /**
     * Unlike the other fixed-slot methods, the caller chooses the slot index here. It is passed
     * through to addFullScreenAd unchanged.
     */
    public void showFullScreenAd(int _id, ViewGroup container, FullScreenAdListener listener) {
        addFullScreenAd(_id, container, listener);
    }

    public void showCustomAd(ViewGroup container, int layoutId, CustomAdListener listener) {
        addCustomAd(6, container, layoutId, listener);
    }

    public void showIndexedCustomAd(ViewGroup container, int layoutId, CustomAdListener listener) {
        addCustomAd(11, container, layoutId, listener);
    }

    /**
     * The ad is destroyed and its container emptied only when both maps hold an entry. Both keys
     * are then removed either way, so a later addAd starts clean. A request still loading is not
     * in either map, so this call does not affect it.
     */
    public void removeAd(int _id) {
        Ad iAd = loadedAds.get(_id);
        ViewGroup container = adContainers.get(_id);
        if (iAd != null && container != null) {
            iAd.destroy();
            container.removeAllViews();
        }
        loadedAds.remove(_id);
        adContainers.remove(_id);
    }

    /**
     * Calls removeAd first, so a second addAd for the same index destroys the ad shown earlier and
     * empties its container before the new request. For example, calling showDefaultAd twice
     * clears slot 1's first ad when the second call begins.
     */
    public void addAd(int _id, ViewGroup container) {
        logger.debug("addAd = " + _id);
        removeAd(_id);
        // The slot id is AD_SET_ID[AD_INDEX][_id]. An _id outside that row throws
        // ArrayIndexOutOfBoundsException before any request is made. The binder maps each part of
        // the ad onto a view id in layout_native_ad_view.
        final AdSdkManager.AdRequest request = new AdSdkManager.AdRequest.AdRequestBuilder(context, AdSlots.AD_SET_ID[AdSlots.AD_INDEX][_id])
                .setContainer(container).setSize(320, 300)
                .setNativeBinder(
                        new LayoutNativeViewBinder(context).setLayoutId(R.layout.layout_native_ad_view)
                                .setIconViewId(R.id.ad_icon_view)
                                .setTitleViewId(R.id.ad_title_text)
                                .setBodyViewId(R.id.ad_body_text)
                                .setCallToActionViewId(R.id.ad_call_to_action_text)
                                .setImageViewId(R.id.ad_image_view)
                                .setMediaViewId(R.id.ad_media_view_admob)
                                .setAdChoicesPanelId(R.id.ad_choices_panel)
                                .setPrivacyViewId(R.id.ad_privacy_view)
                                .setMopubPrivacyViewId(R.id.ad_mopub_privacy_view))
                .build();
        AdEventListener listener = new AdEventListener() {
            @Override
            public void onAdLoad(Object iAd) {
                logger.info("onLoad");
            }

            @Override
            public void onLoaded(Object iAd) {
                Ad ad = (Ad) iAd;
                logger.debug("onLoaded");
                // Recording the ad and container here is the only way removeAd can later find and
                // destroy this ad. The container is made visible only while context is non-null.
                loadedAds.put(_id, ad);
                adContainers.put(_id, container);
                if (context != null) {
                    container.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClicked(Object iAd) {
                logger.debug("onClicked");
                Analytics.track("onClicked");
            }

            @Override
            public void onLeaveApp(Object iAd) {
                logger.debug("onLeave");
            }

            @Override
            public void onFailed(Object iAd, int error, String message, Object report) {
                logger.debug("onFailed:" + message);
            }
        };
        // This is the only path that calls showAd with its own listener. The other loading methods
        // call cacheAd and pass the result to a listener.
        AdSdkManager.getInstance(context).showAd(context, request, listener);
    }

    /**
     * Renders an already loaded ad with keepAlive false and no event listener. Clicks on it are
     * not sent to Analytics.track from here, and removeAd does not know about it.
     */
    public void showPreloadedAd(String posId, Ad ad, ViewGroup container) {
        final AdSdkManager.AdRequest request = new AdSdkManager.AdRequest.AdRequestBuilder(context, posId)
                .setContainer(container).setSize(320, 300).setKeepAlive(false)
                .setNativeBinder(
                        new LayoutNativeViewBinder(context).setLayoutId(R.layout.layout_native_ad_view)
                                .setIconViewId(R.id.ad_icon_view)
                                .setTitleViewId(R.id.ad_title_text)
                                .setBodyViewId(R.id.ad_body_text)
                                .setCallToActionViewId(R.id.ad_call_to_action_text)
                                .setImageViewId(R.id.ad_image_view)
                                .setMediaViewId(R.id.ad_media_view_admob)
                                .setAdChoicesPanelId(R.id.ad_choices_panel)
                                .setPrivacyViewId(R.id.ad_privacy_view)
                                .setMopubPrivacyViewId(R.id.ad_mopub_privacy_view))
                .build();
        // renderAd draws the given ad with the request's container, size and binder; nothing is
        // loaded here.
        AdSdkManager.renderAd(context, ad, request);
    }

    /**
     * Loads an ad for posId without a container and passes it to listener together with the same
     * posId. The caller can then give that ad to showPreloadedAd. listener must not be null,
     * because both callbacks call it unconditionally.
     */
    public void preloadCustomAd(String posId, PreloadListener listener) {
        logger.debug("addPreloadMultCustomAd slotName : " + posId);
        final AdSdkManager.AdRequest request = new AdSdkManager.AdRequest.AdRequestBuilder(context, posId)
                .setSize(320, 300)
                .setNativeBinder(
                        new LayoutNativeViewBinder(context).setLayoutId(R.layout.layout_native_ad_view)
                                .setIconViewId(R.id.ad_icon_view)
                                .setTitleViewId(R.id.ad_title_text)
                                .setBodyViewId(R.id.ad_body_text)
                                .setCallToActionViewId(R.id.ad_call_to_action_text)
                                .setImageViewId(R.id.ad_image_view)
                                .setMediaViewId(R.id.ad_media_view_admob)
                                .setAdChoicesPanelId(R.id.ad_choices_panel)
                                .setPrivacyViewId(R.id.ad_privacy_view)
                                .setMopubPrivacyViewId(R.id.ad_mopub_privacy_view))
                .build();


        AdEventListener eventListener = new AdEventListener() {
            @Override
            public void onAdLoad(Object iAd) {
                logger.info("onLoad");
            }

            @Override
            public void onLoaded(Object iAd) {
                Ad ad = (Ad) iAd;
                logger.debug("onLoaded");
                // A null ad is passed on as a success here, whereas addFullScreenAd and
                // addCustomAd turn it into onAdFailed.
                listener.onAdLoaded(ad, posId);
            }

            @Override
            public void onClicked(Object iAd) {
                logger.debug("onClicked");
                Analytics.track("onClicked");
            }

            @Override
            public void onLeaveApp(Object iAd) {
                logger.debug("onLeave");
            }

            @Override
            public void onFailed(Object iAd, int error, String message, Object report) {
                logger.debug("onFailed:" + message);
                listener.onAdFailed(message, posId);
            }
        };
        AdSdkManager.getInstance(context).cacheAd(context, request, eventListener);

    }

    /**
     * Same as showPreloadedAd, with slot used as the position id.
     */
    public void showPreloadedAdAt(String slot, Ad ad, ViewGroup container) {
        showPreloadedAd(slot, ad, container);
    }

    /**
     * Each load ends in exactly one of these two calls. The callers report a null ad as
     * onAdFailed, so onAdLoaded never receives null.
     */
    public interface FullScreenAdListener {
        void onAdFailed();

        void onAdLoaded(Ad ad);
    }

    public interface CustomAdListener {
        void onAdFailed();

        void onAdLoaded(Ad ad);
    }

    /**
     * posId is echoed back so a single listener can tell several preload requests apart.
     */
    public interface PreloadListener {
        void onAdLoaded(Ad ad, String posId);
        void onAdFailed(String errorMessage, String posId);
    }

    /**
     * Empties the container before loading and asks for a 720x400 ad instead of 320x300. The ad is
     * cached, and the listener decides whether to render it. A load error empties the container
     * again, so no partial ad views stay on screen.
     */
    public void addFullScreenAd(int _id, ViewGroup container, final FullScreenAdListener listener) {
        logger.debug("addFullScreenAd : " + _id + ", " + AdSlots.AD_SET_ID[AdSlots.AD_INDEX][_id]);
        container.removeAllViews();
        final AdSdkManager.AdRequest request = new AdSdkManager.AdRequest.AdRequestBuilder(context, AdSlots.AD_SET_ID[AdSlots.AD_INDEX][_id])
                .setContainer(container).setSize(720, 400)
                .setNativeBinder(
                        new LayoutNativeViewBinder(context).setLayoutId(R.layout.layout_native_ad_view)
                                .setIconViewId(R.id.ad_icon_view)
                                .setTitleViewId(R.id.ad_title_text)
                                .setBodyViewId(R.id.ad_body_text)
                                .setCallToActionViewId(R.id.ad_call_to_action_text)
                                .setImageViewId(R.id.ad_image_view)
                                .setMediaViewId(R.id.ad_media_view_admob)
                                .setAdChoicesPanelId(R.id.ad_choices_panel)
                                .setPrivacyViewId(R.id.ad_privacy_view)
                                .setMopubPrivacyViewId(R.id.ad_mopub_privacy_view))
                .build();
        AdEventListener eventListener = new AdEventListener() {
            @Override
            public void onAdLoad(Object iAd) {
                logger.info("onLoad");
            }

            @Override
            public void onLoaded(Object iAd) {
                Ad ad = (Ad) iAd;
                logger.debug("onLoaded");
                if (ad == null) {
                    logger.debug("iAd == null !!!!");
                    listener.onAdFailed();
                } else {
                    listener.onAdLoaded(ad);
                }
            }

            @Override
            public void onClicked(Object iAd) {
                logger.debug("onClicked");
                Analytics.track("onClicked");
            }

            @Override
            public void onLeaveApp(Object iAd) {
                logger.debug("onLeave");
            }

            @Override
            public void onFailed(Object iAd, int error, String message, Object report) {
                logger.debug("onFailed:" + message);
                if (container != null) {
                    container.removeAllViews();
                }
                listener.onAdFailed();
            }
        };
        AdSdkManager.getInstance(context).cacheAd(context, request, eventListener);
    }

    /**
     * Uses the caller's layoutId with the fixed R.id values below. The layout must therefore hold
     * views with those ids for the binder to fill them in.
     */
    public void addCustomAd(int _id, ViewGroup container, final int layoutId, final CustomAdListener listener) {
        logger.debug("----> addCustomAd slotId: " + AdSlots.AD_SET_ID[AdSlots.AD_INDEX][_id] + ", " + layoutId);
        container.removeAllViews();
        final AdSdkManager.AdRequest request = new AdSdkManager.AdRequest.AdRequestBuilder(context, AdSlots.AD_SET_ID[AdSlots.AD_INDEX][_id])
                .setContainer(container).setSize(320, 300)
                .setNativeBinder(
                        new LayoutNativeViewBinder(context).setLayoutId(layoutId)
                                .setIconViewId(R.id.ad_icon_view)
                                .setTitleViewId(R.id.ad_title_text)
                                .setBodyViewId(R.id.ad_body_text)
                                .setCallToActionViewId(R.id.ad_call_to_action_text)
                                .setImageViewId(R.id.ad_image_view)
                                .setMediaViewId(R.id.ad_media_view_admob)
                                .setAdChoicesPanelId(R.id.ad_choices_panel)
                                .setPrivacyViewId(R.id.ad_privacy_view)
                                .setMopubPrivacyViewId(R.id.ad_mopub_privacy_view))
                .build();
        AdEventListener eventListener = new AdEventListener() {
            @Override
            public void onAdLoad(Object iAd) {
                logger.info("onLoad");
            }

            @Override
            public void onLoaded(Object iAd) {
                Ad ad = (Ad) iAd;
                logger.debug("onLoaded");
                if (ad != null) {
                    listener.onAdLoaded(ad);
                } else {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onClicked(Object iAd) {
                logger.debug("onClicked");
                Analytics.track("onClicked");
            }

            @Override
            public void onLeaveApp(Object iAd) {
                logger.debug("onLeave");
            }

            @Override
            public void onFailed(Object iAd, int error, String message, Object report) {
                logger.debug("onFailed:" + message);
                listener.onAdFailed();
            }
        };
        AdSdkManager.getInstance(context).cacheAd(context, request, eventListener);
    }

    /**
     * Renders an ad that is already loaded into the slot AD_SET_ID[AD_INDEX][_id], using the
     * caller's layout. Like the other render paths it sets keepAlive to false and adds no event
     * listener.
     */
    public void showIndexedAd(int _id, int layoutId, Ad ad, ViewGroup container) {
        final AdSdkManager.AdRequest request = new AdSdkManager.AdRequest.AdRequestBuilder(context, AdSlots.AD_SET_ID[AdSlots.AD_INDEX][_id])
                .setContainer(container).setSize(320, 300).setKeepAlive(false)
                .setNativeBinder(
                        new LayoutNativeViewBinder(context).setLayoutId(layoutId)
                                .setIconViewId(R.id.ad_icon_view)
                                .setTitleViewId(R.id.ad_title_text)
                                .setBodyViewId(R.id.ad_body_text)
                                .setCallToActionViewId(R.id.ad_call_to_action_text)
                                .setImageViewId(R.id.ad_image_view)
                                .setMediaViewId(R.id.ad_media_view_admob)
                                .setAdChoicesPanelId(R.id.ad_choices_panel)
                                .setPrivacyViewId(R.id.ad_privacy_view)
                                .setMopubPrivacyViewId(R.id.ad_mopub_privacy_view))
                .build();
        AdSdkManager.renderAd(context, ad, request);
    }

    /**
     * Same as showIndexedAd, except the caller passes the position id directly instead of a slot
     * index.
     */
    public void showSlotAd(String posId, int layoutId, Ad ad, ViewGroup container) {
        final AdSdkManager.AdRequest request = new AdSdkManager.AdRequest.AdRequestBuilder(context, posId)
                .setContainer(container).setSize(320, 300).setKeepAlive(false)
                .setNativeBinder(
                        new LayoutNativeViewBinder(context).setLayoutId(layoutId)
                                .setIconViewId(R.id.ad_icon_view)
                                .setTitleViewId(R.id.ad_title_text)
                                .setBodyViewId(R.id.ad_body_text)
                                .setCallToActionViewId(R.id.ad_call_to_action_text)
                                .setImageViewId(R.id.ad_image_view)
                                .setMediaViewId(R.id.ad_media_view_admob)
                                .setAdChoicesPanelId(R.id.ad_choices_panel)
                                .setPrivacyViewId(R.id.ad_privacy_view)
                                .setMopubPrivacyViewId(R.id.ad_mopub_privacy_view))
                .build();
        AdSdkManager.renderAd(context, ad, request);
    }

    /**
     * callback may be null here and is then skipped. Load failures are only logged, so the caller
     * is never told when no ad arrives.
     */
    public void showLayoutAd(final String posId, ViewGroup container, int layoutId, boolean isSkin, final AdCallback callback) {
        container.removeAllViews();
        final AdSdkManager.AdRequest request = new AdSdkManager.AdRequest.AdRequestBuilder(context, posId)
                .setContainer(container).setSize(320, 300)
                .setNativeBinder(
                        new LayoutNativeViewBinder(context).setLayoutId(layoutId)
                                .setIconViewId(R.id.ad_icon_view)
                                .setTitleViewId(R.id.ad_title_text)
                                .setBodyViewId(R.id.ad_body_text)
                                .setCallToActionViewId(R.id.ad_call_to_action_text)
                                .setImageViewId(R.id.ad_image_view)
                                .setMediaViewId(R.id.ad_media_view_admob)
                                .setAdChoicesPanelId(R.id.ad_choices_panel)
                                .setPrivacyViewId(R.id.ad_privacy_view)
                                .setMopubPrivacyViewId(R.id.ad_mopub_privacy_view))
                .build();
        AdEventListener eventListener = new AdEventListener() {
            @Override
            public void onAdLoad(Object iAd) {
                logger.info("onLoad");
            }

            @Override
            public void onLoaded(Object iAd) {
                Ad ad = (Ad) iAd;
                logger.debug("onLoaded");
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }

            @Override
            public void onClicked(Object iAd) {
                logger.debug("onClicked");
                Analytics.track("onClicked");
            }

            @Override
            public void onLeaveApp(Object iAd) {
                logger.debug("onLeave");
            }

            @Override
            public void onFailed(Object iAd, int error, String message, Object report) {
                logger.debug("onFailed:" + message);
            }
        };
        AdSdkManager.getInstance(context).cacheAd(context, request, eventListener);
    }

    /**
     * Uses the default native layout. callback is called without a null check, so it must not be
     * null. As in showLayoutAd, failures are only logged.
     */
    public void showNativeAd(final String posId, ViewGroup container, boolean isSkin, final AdCallback callback) {
        container.removeAllViews();
        final AdSdkManager.AdRequest request = new AdSdkManager.AdRequest.AdRequestBuilder(context, posId)
                .setContainer(container).setSize(320, 300)
                .setNativeBinder(
                        new LayoutNativeViewBinder(context).setLayoutId(R.layout.layout_native_ad_view)
                                .setIconViewId(R.id.ad_icon_view)
                                .setTitleViewId(R.id.ad_title_text)
                                .setBodyViewId(R.id.ad_body_text)
                                .setCallToActionViewId(R.id.ad_call_to_action_text)
                                .setImageViewId(R.id.ad_image_view)
                                .setMediaViewId(R.id.ad_media_view_admob)
                                .setAdChoicesPanelId(R.id.ad_choices_panel)
                                .setPrivacyViewId(R.id.ad_privacy_view)
                                .setMopubPrivacyViewId(R.id.ad_mopub_privacy_view))
                .build();
        AdEventListener eventListener = new AdEventListener() {
            @Override
            public void onAdLoad(Object iAd) {
                logger.info("onLoad");
            }

            @Override
            public void onLoaded(Object iAd) {
                Ad ad = (Ad) iAd;
                logger.debug("onLoaded");
                callback.onAdLoaded(ad);
            }

            @Override
            public void onClicked(Object iAd) {
                logger.debug("onClicked");
                Analytics.track("onClicked");
            }

            @Override
            public void onLeaveApp(Object iAd) {
                logger.debug("onLeave");
            }

            @Override
            public void onFailed(Object iAd, int error, String message, Object report) {
                logger.debug("onFailed:" + message);
            }
        };
        AdSdkManager.getInstance(context).cacheAd(context, request, eventListener);
    }

    /**
     * The skin and sticker helpers only log and delegate. The banner and sticker-top variants use
     * showNativeAd's default layout, while middle and bottom pass a fixed layout to showLayoutAd.
     */
    public void showSkinBannerAd(final String posId, ViewGroup container, final AdCallback callback) {
        logger.debug("showSkinBannerAd : " + posId);
        showNativeAd(posId, container, true, callback);
    }

    public void showSkinMiddleAd(final String posId, ViewGroup container, final AdCallback callback) {
        logger.debug("showSkinMiddleAd : " + posId);
        showLayoutAd(posId, container, com.mob.skeyboard.R.layout.gs, true, callback);
    }

    public void showStickerTopAd(final String posId, ViewGroup container, final AdCallback callback) {
        logger.debug("showStickerTopAd : " + posId);
        showNativeAd(posId, container, true, callback);
    }

    public void showSkinBottomAd(final String posId, ViewGroup container, final AdCallback callback) {
        logger.debug("showSkinMiddleAd : " + posId);
        showLayoutAd(posId, container, com.mob.skeyboard.R.layout.gy, true, callback);
    }

    /**
     * Renders an ad that is already loaded, using the same layout as showSkinMiddleAd.
     */
    public void showStickerAd(final String slotId, Ad ad, ViewGroup container) {
        showSlotAd(slotId, com.mob.skeyboard.R.layout.gs, ad, container);
    }

    /**
     * Any exception from the view lookup is logged as a warning and not passed on to the keyboard.
     */
    public void onKeyboardShown(InputView keyboard) {
        try {
            keyboard.findViewById(com.mob.skeyboard.R.id.a89);
        } catch (Exception e) {
            logger.warn("onKeyboardShown: ", e);
        }
    }

    /**
     * Reports only success. This is why showLayoutAd and showNativeAd have no way to report a
     * failed load.
     */
    public interface AdCallback {

        void onAdLoaded(Ad ad);
    }

    public void onKeyboardStateChanged(InputView keyboard, boolean mini) {
    }

    public void onKeyboardHidden() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean hasAd() {
        return false;
    }

    /**
     * Every visibility change, shown or hidden, closes all listed popups. Being synchronized on
     * this, it cannot overlap the other dismiss methods.
     */
    public synchronized void onKeyboardVisibilityChanged(InputView keyboard, boolean visible) {
        dismissAllPopups();
    }

    /**
     * Compares by identity against the live weak references. The finally block prunes cleared
     * references even when the loop returns early. It relies on its callers holding the lock.
     */
    boolean isTrackedPopup(PopupWindow target) {
        try {
            for ( WeakReference<PopupWindow> popupWindowWeakReference : weakPopupWindows ) {
                if ( (null != popupWindowWeakReference) && (target == popupWindowWeakReference.get()) ) {
                    return true;
                }
            }
            return false;
        } finally {
            removeStaleWeakRefs();
        }
    }

    /**
     * Returns true only for a non-null popup that was showing. Callers OR the results together to
     * learn whether anything actually closed.
     */
    static boolean dismissPopup(PopupWindow popupWindow) {
        boolean dismissed = false;

        if ( (null != popupWindow) && popupWindow.isShowing() ) {
            popupWindow.dismiss();
            dismissed = true;
        }

        return dismissed;
    }

    /**
     * Removes entries through the iterator, which avoids a ConcurrentModificationException while
     * looping over weakPopupWindows.
     */
    private void removeStaleWeakRefs() {
        for ( Iterator<WeakReference<PopupWindow>> iterator = weakPopupWindows.iterator(); iterator.hasNext(); ) {
            WeakReference<PopupWindow> popupWindowWeakReference = iterator.next();
            if ( null == popupWindowWeakReference.get() ) {
                iterator.remove();
            }
        }
    }

    /**
     * Closes every listed popup and then empties both lists, tracked or not. For example, with
     * three popups of which one is showing, it returns true and leaves both lists empty.
     */
    synchronized boolean dismissAllPopups() {
        boolean dismissed = false;

        // Iterates over a copy, so the loop is not disturbed if popupWindows changes while popups
        // are being dismissed.
        final List<PopupWindow> copyPopupWindows = new ArrayList<PopupWindow>(popupWindows);
        for ( PopupWindow popupWindow : copyPopupWindows ) {
            dismissed |= dismissPopup(popupWindow);
        }
        popupWindows.clear();
        weakPopupWindows.clear();

        return dismissed;
    }

    /**
     * Keeps the popups found in weakPopupWindows, and dismisses and drops every other one. Suppose
     * popupWindows holds [A, B] and only B is tracked: A is dismissed, the list becomes [B], and
     * the result is true only if A was showing.
     */
    synchronized boolean dismissUntrackedPopups() {
        boolean dismissed = false;

        List<PopupWindow> copyPopupWindows = new ArrayList<PopupWindow>(popupWindows);
        for ( Iterator<PopupWindow> iterator = copyPopupWindows.iterator(); iterator.hasNext(); ) {
            PopupWindow popupWindow = iterator.next();
            if ( !isTrackedPopup(popupWindow) ) {
                dismissed |= dismissPopup(popupWindow);
                iterator.remove();
            }
        }
        // popupWindows is final, so its contents are replaced in place with the filtered copy.
        popupWindows.clear();
        popupWindows.addAll(copyPopupWindows);

        return dismissed;
    }

    /**
     * Public entry point for dismissUntrackedPopups; it closes only the popups that are not
     * tracked.
     */
    public synchronized boolean dismissStalePopups() {
        return dismissUntrackedPopups();
    }

}
