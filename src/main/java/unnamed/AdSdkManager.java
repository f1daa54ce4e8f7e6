/*
 * Manages ad placements on Android: it loads, preloads, caches and renders ads per placement id,
 * and runs the background work that keeps the placement configuration current. init must run
 * first, on the main thread, because the load, cache and show entry points check both. It loads a
 * stored or default RemoteConfig, registers activity lifecycle callbacks, starts the main-thread
 * cache timer and starts a worker thread for report and config sync. showAd and cacheAd both go
 * through loadAdInternal, which checks placement state, show limits and network, then serves from
 * placementCache or creates a new ad. Successful config syncs are posted back to the main thread
 * through updateConfig, which replaces and persists remoteConfig.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.xapp.ad.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdSdkManager implements AdManagerApi {
	/**
	 * Sent as the app version code and name in every config sync request built by syncConfig.
	 */
	public static final int VERSION_CODE = 56;
	public static final String VERSION_NAME = "1.0.56";

	/**
	 * Only the application context is kept, so the process-wide singleton does not hold an
	 * activity; init later casts it to Application to register lifecycle callbacks.
	 */
	private final Context appContext;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Both maps have weak activity keys mapped to task ids and are updated by the lifecycle
	 * callbacks registered in init, so finished activities can still be collected.
	 */
	private final WeakHashMap<Activity, Integer> createdActivities = new WeakHashMap<Activity, Integer>();
	private final WeakHashMap<Activity, Integer> resumedActivities = new WeakHashMap<Activity, Integer>();

	/**
	 * Preloaded ads keyed by placement id: cacheAdInternal fills it, loadAdInternal takes from it
	 * for show requests, and runCacheAutoCheck evicts expired entries and prunes placements that
	 * are gone, disabled or limited.
	 */
	private final AdCache<String> placementCache = new AdCache<String>();
	/**
	 * When false, runCacheAutoCheck stops right after evicting expired entries and preloads
	 * nothing.
	 */
	private boolean autoCacheEnabled = true;
	/**
	 * Request templates per placement for the auto-cache preload; a placement without one gets a
	 * request with every rendering flag off.
	 */
	private final Map<String, AdRequest> placementRequests = new HashMap<String, AdRequest>();

	private AdSdkConfig config;
	private RemoteConfig remoteConfig;
	/**
	 * Calls runCacheAutoCheck on the main handler; its interval and start value are set in init
	 * from the SDK config.
	 */
	private final RepeatingTask cacheCheckTimer = new RepeatingTask(mainHandler, new RepeatingTask.TimerCallback() {
		@Override
		public boolean onTick() {
			runCacheAutoCheck();
			return false;
		}
	}, 60 * 1000);

	/**
	 * Bound to syncThread's looper in startBackgroundTasks, so scheduleSync and the sync tasks
	 * depend on init having run.
	 */
	private Handler syncHandler;
	private HandlerThread syncThread = new HandlerThread("SyncWorker");
	/**
	 * URLs still to be reported: syncReport drops each one whose fetch completes without an
	 * exception and keeps failures for a later pass.
	 */
	private final List<String> pendingSyncUrls = new ArrayList<String>();

	/**
	 * A single Runnable instance, so scheduleSync can remove an already queued run before posting
	 * a new one.
	 */
	private final Runnable syncReportTask = new Runnable() {
		@Override
		public void run() {
			syncReport();
		}
	};

	/**
	 * Immutable description of one ad request: renderAd reads the container, binder and display
	 * flags, and loadAdInternal reads networkRequired.
	 */
	public static class AdRequest {
		final Context context;
		final String placementId;
		final String requestId;
		final AdSize size;
		final WeakReference<ViewGroup> containerRef;
		public final NativeViewBinder nativeBinder;
		final boolean bannerEnabled;
		final boolean nativeEnabled;
		final boolean interstitialEnabled;
		final boolean showContainer;
		final boolean attachView;
		public final boolean keepAlive;
		final boolean networkRequired;

		public AdRequest(Context context, String placementId, String requestId, AdSize size, ViewGroup container, NativeViewBinder nativeBinder, boolean bannerEnabled, boolean nativeEnabled, boolean interstitialEnabled, boolean showContainer, boolean attachView, boolean keepAlive, boolean networkRequired) {
			this.context = context;
			this.placementId = placementId;
			this.requestId = requestId;
			this.size = size;
			// The container is held weakly so a pending request does not keep an activity's layout
			// alive; getContainer then returns null.
			this.containerRef = container != null ? new WeakReference<ViewGroup>(container) : null;
			// A null binder is replaced by the default layout binder, so nativeBinder is non-null
			// whenever that factory returns non-null.
			this.nativeBinder = nativeBinder != null ? nativeBinder : AdSdkManager.createDefaultNativeBinder(context);
			this.bannerEnabled = bannerEnabled;
			this.nativeEnabled = nativeEnabled;
			this.interstitialEnabled = interstitialEnabled;
			this.showContainer = showContainer;
			this.attachView = attachView;
			this.keepAlive = keepAlive;
			this.networkRequired = networkRequired;
		}
		
		/**
		 * Returns null both when no container was given and when it has been collected; renderAd
		 * then skips banner and native rendering but can still show a fullscreen ad.
		 */
		ViewGroup getContainer() {
			return containerRef != null ? containerRef.get() : null;
		}

		static class AdSize {
			final int width;
			final int height;

			public AdSize(int width, int height) {
				this.width = width;
				this.height = height;
			}
		}

		/**
		 * Every display flag and keepAlive default to true and networkRequired to false; requestId
		 * starts null, so cacheAdInternal and showAd generate one.
		 */
		public static class AdRequestBuilder {
			final Context context;
			final String placementId;
			private String requestId;
			private AdSize size;
			private ViewGroup container;
			private NativeViewBinder nativeBinder;
			private boolean bannerEnabled = true;
			private boolean nativeEnabled = true;
			private boolean interstitialEnabled = true;
			private boolean showContainer = true;
			private boolean attachView = true;
			private boolean keepAlive = true;
			private boolean networkRequired = false;

			public AdRequestBuilder(Context context, String placementId) {
				// Rejecting null context or placement id here keeps later lookups and the default
				// binder factory from getting null.
				if (context == null || placementId == null) {
					throw new IllegalArgumentException("can not be null!");
				}
				this.context = context;
				this.placementId = placementId;
			}

			public AdRequestBuilder setSize(int width, int height) {
				size = new AdSize(width, height);
				return this;
			}

			public AdRequestBuilder setContainer(ViewGroup container) {
				this.container = container;
				return this;
			}

			public AdRequestBuilder setNativeBinder(NativeViewBinder nativeBinder) {
				this.nativeBinder = nativeBinder;
				return this;
			}

			public AdRequestBuilder setBannerEnabled(boolean bannerEnabled) {
				this.bannerEnabled = bannerEnabled;
				return this;
			}

			public AdRequestBuilder setNativeEnabled(boolean nativeEnabled) {
				this.nativeEnabled = nativeEnabled;
				return this;
			}

			public AdRequestBuilder setInterstitialEnabled(boolean interstitialEnabled) {
				this.interstitialEnabled = interstitialEnabled;
				return this;
			}

			public AdRequestBuilder setShowContainer(boolean showContainer) {
				this.showContainer = showContainer;
				return this;
			}
			
			public AdRequestBuilder setAttachView(boolean attachView) {
				this.attachView = attachView;
				return this;
			}
			
			public AdRequestBuilder setKeepAlive(boolean keepAlive) {
				this.keepAlive = keepAlive;
				return this;
			}

			public AdRequest build() {
				return new AdRequest(context, placementId, requestId, size, container, nativeBinder, bannerEnabled, nativeEnabled, interstitialEnabled, showContainer, attachView, keepAlive, networkRequired);
			}
		}
	}

	/**
	 * Records when a show was counted for each ad; tryCommitShow checks it so a single ad counts
	 * against its placement's limit at most once, and weak keys let collected ads drop out.
	 */
	final WeakHashMap<Ad, Long> showCommitTimes = new WeakHashMap<Ad, Long>();

	private SharedPreferences getPreferences() {
		// Mode 0 is private mode; this file holds the stored remote config and the config sync
		// throttle time.
		return appContext.getSharedPreferences("adsdk", 0);
	}

	public AdSdkManager(Context appContext) {
		super();
		this.appContext = appContext.getApplicationContext();
	}

	/**
	 * The field is read once into a local so the null check and the lookup use the same object
	 * even if updateConfig replaces it in between; returns null for an unknown placement or when
	 * no config is loaded.
	 */
	private Placement getPlacement(String placementId) {
		RemoteConfig localRemoteConfig = remoteConfig;
		return localRemoteConfig != null && localRemoteConfig.getPlacements() != null ? localRemoteConfig.getPlacements().get(placementId) : null;
	}

	private NetworkParams createNetworkParams() {
		// Copies the remote network parameters only when the remote config exists and enables
		// them; otherwise a default NetworkParams is used.
		NetworkParams params = remoteConfig != null && remoteConfig.isNetworkEnabled() ? new NetworkParams(remoteConfig.getNetworkParams()) : new NetworkParams();
		if (config != null) {
		}
		return params;
	}

	/**
	 * Builds the tracking config attached to each load, tagging every event with placementId, the
	 * request id as sessionId, and the cache flag, and forwards events to trackEvent so they reach
	 * the configured listener.
	 */
	private <T extends Ad> AdConfig<T> createTrackingEvent(String placementId, String requestId, final int cacheFlag) {
		Map<String, Object> extraParams = new HashMap<String, Object>();
		extraParams.put("placementId", placementId);
		extraParams.put("sessionId", requestId);
		extraParams.put("cache", cacheFlag);
		return new AdEventTracker<T>(new EventListener() {
			@Override
			public void onEvent(String eventId, Map<String, Object> params) {
				trackEvent(eventId, params);
			}
		}, placementId, extraParams);
	}

	private ShowLimiter getShowLimiter(String placementId) {
		Placement placement = getPlacement(placementId);
		// Gives each placement its own preference keys, e.g. placement "home" uses
		// "last_show_time_home" and "last_show_count_home"; a negative max-show value becomes
		// Integer.MAX_VALUE, leaving only the interval to limit. Returns null for an unknown
		// placement, which callers read as not limited.
		return placement == null ? null : new ShowLimiter(appContext.getSharedPreferences("adsdk_status", 0), "last_show_time_" + placementId, placement.getIntervalMs(), "last_show_count_" + placementId, placement.getMaxShows() < 0 ? Integer.MAX_VALUE : placement.getMaxShows(), false);
	}

	/**
	 * Maps the SDK's default native layout onto the binder's view ids; used whenever an AdRequest
	 * is built without a binder.
	 */
	public static NativeViewBinder createDefaultNativeBinder(Context context) {
		return new LayoutNativeViewBinder(context).setLayoutId(R.layout.ad_layout_default_native).setIconViewId(R.id.ad_icon_view).setTitleViewId(R.id.ad_title_text).setBodyViewId(R.id.ad_body_text).setCallToActionViewId(R.id.ad_cta_text).setImagePanel(R.id.ad_image_panel).setImageViewId(R.id.ad_image_view).setMediaViewId(R.id.ad_media_view_admob).setAdChoicesPanelId(R.id.ad_choices_panel).setPrivacyViewId(R.id.ad_privacy_view).setMopubPrivacyViewId(R.id.ad_mopub_privacy_view);
	}

	/**
	 * Preloads an ad for a placement and puts it into placementCache when ready. autoCache marks
	 * the request as AUTO_CACHE (from the timer) or PRELOAD (from cacheAd), and loadAdInternal
	 * reads that type back from params to choose the limit check and tracking cache flag.
	 */
	private String cacheAdInternal(Context context, AdRequest request, AdCallback<Ad> callback, final boolean autoCache) {
		checkInitialized();
		checkMainThread();
		String placementId = request.placementId;
		// A blank request id is replaced with a generated one so every load and its tracking
		// events share an id.
		String requestId = !StringUtils.isEmpty(request.requestId) ? request.requestId : AdUtils.generateRequestId();
		
		Map<String, Object> params = new HashMap<String, Object>();
		if (request.size != null) {
			AdUtils.addParams(params, AdUtils.sizeParams(request.size.width, request.size.height));
		}
		AdUtils.addParams(params, request);
		AdUtils.putRequestId(params, requestId);
		if (autoCache) {
			AdUtils.addParams(params, AdType.AUTO_CACHE.getValue());
		} else {
			AdUtils.addParams(params, AdType.PRELOAD.getValue());
		}

		// Only explicit preloads reuse a cached entry: the callback gets onAdReady at once and
		// joins the entry's listener for later events, and no new load starts. Auto-cache skips
		// this, because runCacheAutoCheck already decided the placement needs another ad.
		if (!autoCache) {
			AdCache.CacheEntry fetchResult = placementCache.get(placementId);
			if (fetchResult != null) {
				if (callback != null) {
					callback.onAdReady(fetchResult.ad);
					fetchResult.listener.addListener(callback);
				}
				logger.debug("preload cached placementId:" + placementId + " autoCache:" + autoCache);
				return requestId;
			}
		}

		final CompositeAdListener listener = new CompositeAdListener<Ad>();
		listener.addListener(new AdLoadListener<Ad>() {
			// The flag makes repeated onAdReady calls for the same load add the ad to the cache
			// only once.
			boolean added = false;

			@Override
			public void onAdReady(Ad ad) {
				if (!added) {
					// Expiry comes from AdUtils.calcExpire on the current network params and the
					// ad's data; the composite listener is stored with the entry so callers that
					// reuse the ad can subscribe to it.
					long expire = AdUtils.calcExpire(createNetworkParams(), AdSdkManager.resolveAdView(ad).getAdData());
					placementCache.put(placementId, ad, listener, expire);
					added = true;
					logger.debug("preload ok placementId:" + placementId + " autoCache:" + autoCache + " expire:" + expire + " added:" + added);
				}
			}

			protected void removeFromCache(Ad ad, String reason) {
				// A failing ad is evicted so a broken entry is not handed out by later show
				// requests.
				placementCache.evict(ad, false);
			};

			@Override
			protected void onFailed(Ad ad, String error) {
				removeFromCache(ad, error);
			}

		});
		if (callback != null) {
			listener.addListener(callback);
		}
		// The caching listener is added before the caller's callback, so on ready the ad is cached
		// before the caller hears about it.
		return loadAdInternal(context, placementId, params, listener);
	}

	/**
	 * Runs the checks in order: placement exists, placement enabled, show limit, network when
	 * required. The first failure is reported through trackedListener with a code and message, and
	 * the request id is still returned. Show requests then try placementCache; otherwise a new ad
	 * is created and started with the merged params.
	 */
	private String loadAdInternal(Context context, final String placementId, Map<String, Object> params, AdCallback<Ad> callback) {
		checkInitialized();
		checkMainThread();
		
		String requestId = AdUtils.getRequestId(params);
		CompositeAdListener listener = new CompositeAdListener<Ad>();
		if (callback != null) {
			listener.addListener(callback);
		}
		listener.addListener(new AdLoadListener<Ad>() {
			@Override
			protected void onFailed(Ad ad, String error) {
				// Any failure reported through this listener records a show via tryCommitShow, so
				// failed loads also count against the placement's limit, once per ad.
				tryCommitShow(placementId, ad, error);
			}
		});
		AdRequest adRequest = AdUtils.getAdRequest(params);
		int cacheType = AdUtils.getCacheType(params);
		AdConfig adConfig = createTrackingEvent(placementId, requestId, cacheType);
		// Errors go through trackedListener so the tracking config sees them too; a successful
		// start passes the plain listener and puts the tracking config in params instead.
		CompositeAdListener trackedListener = new CompositeAdListener<Ad>(listener, adConfig);

		Placement placement = getPlacement(placementId);
		if (placement == null) {
			logger.warn("loadAd placement not found:" + placementId);
			AdUtils.notifyError(mainHandler, trackedListener, noopAd, 4, "placement not found", null);
		} else if (!placement.isEnabled()) {
			logger.warn("loadAd placement not enable:" + placementId);
			AdUtils.notifyError(mainHandler, trackedListener, noopAd, 4, "placement disabled", null);
		} else if (!isAllowedToLoad(placementId, cacheType)) {
			// isAllowedToLoad returns true when there is no limiter, so reaching this branch means
			// the limiter is non-null and getCount is safe to call.
			ShowLimiter limiter = getShowLimiter(placementId);
			logger.warn("loadAd placement limited:" + placementId + " cacheType:" + cacheType + " lastCount:" + limiter.getCount() + " lastTime:" + TimeUtils.formatDate(limiter.getLastShowTime()));
			AdUtils.notifyError(mainHandler, trackedListener, noopAd, 7, "placement limited", null);
		} else if (adRequest != null && adRequest.networkRequired && !DeviceInfo.isNetworkAvailable(appContext)){
			logger.warn("loadAd placement network required:" + placementId);
			AdUtils.notifyError(mainHandler, trackedListener, noopAd, 8, "placement network required", null);
		} else {
			// Only SHOW requests consume cached ads. A hit answers the caller directly, attaches
			// it to the cached entry's listener, and returns without adding the failure show-count
			// listener for that ad.
			if (JsonUtils.equals(cacheType, AdType.SHOW)) {
				AdCache.CacheEntry fetchResult = placementCache.take(placementId);
				if (fetchResult != null) {
					if (callback != null) {
						callback.onAdReady(fetchResult.ad);
					}
					if (callback != null) {
						fetchResult.listener.addListener(callback);
					}
					return requestId;
				}
			}

			// Ad data is created from the placement before the ad so the ad is built from that
			// same data.
			AdData adData = AdUtils.createAdData(placement);
			Ad<?> ad = AdUtils.createAd(placement, adData);
			if (ad == null) {
				logger.warn("loadAd create fail:" + placementId);
				AdUtils.notifyError(mainHandler, trackedListener, noopAd, 4, "create fail:" + placementId, null);
			} else {
				// The cache type, request and size entries put by the callers stay, and placement
				// id, request id, tracking config, this manager, user id and tracking flag are
				// added on top.
				params = params == null ? new HashMap<String, Object>() : params;
				AdUtils.putPlacementId(params, placementId);
				AdUtils.putRequestId(params, requestId);
				AdUtils.addParams(params, adConfig);
				AdUtils.addParams(params, this);
				// Uses the configured user id when non-empty, otherwise the static defaultUserId.
				AdUtils.putUserId(params, !StringUtils.isEmpty(config.userId) ? config.userId : defaultUserId);
				AdUtils.addParams(params, config.trackingEnabled);
				AdUtils.startLoad(context, ad, createNetworkParams(), placement, adData, params, listener);
			}
		}
		return requestId;
	}

	private static volatile AdSdkManager instance;
	private static volatile String defaultUserId;
	private static final Logger logger = LoggerFactory.getLogger(AdSdkManager.class.getSimpleName());

	/**
	 * Double-checked locking on a volatile field: the fast path skips the lock once set, and the
	 * second check inside the lock keeps two threads from each building an instance.
	 */
	public static AdSdkManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (AdSdkManager.class) {
			if (instance != null) {
				return instance;
			}
			instance = new AdSdkManager(context);
		}
		return instance;
	}

	/**
	 * Uses the first 8 bytes of the string's platform-default encoding as the key; a shorter
	 * string leaves the remaining bytes zero and longer input is cut. Returns null if building the
	 * key fails.
	 */
	private static java.security.Key createDesKey(String s) {
		SecretKeySpec key = null;
		try {
			byte[] arrB = s.getBytes();
			byte[] arrDes = new byte[8];

			for (int i = 0; i < arrDes.length && i < arrB.length; ++i) {
				arrDes[i] = arrB[i];
			}
			key = new SecretKeySpec(arrDes, "DES");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}

	/**
	 * Base64-decodes the input without line wrapping, then decrypts it with the key from
	 * createDesKey. Any failure is logged and yields null, which syncConfig reports as a decrypt
	 * failure.
	 */
	private static byte[] decryptBytes(byte[] srcByte, String keyText) {
		byte[] bytes = null;
		try {
			java.security.Key key = createDesKey(keyText);

			Cipher cipher = Cipher.getInstance("DES");

			cipher.init(Cipher.DECRYPT_MODE, key);

			bytes = cipher.doFinal(Base64.decode(srcByte, Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Ad with empty load and destroy, passed to error notifications when no real ad was created.
	 */
	private static final NoopAd noopAd = new NoopAd();

	/**
	 * Timer step on the main thread: evict expired entries, stop if auto-cache is off, drop cached
	 * placements that are gone, disabled or limited, then preload for each enabled auto-cache
	 * placement below its cache count.
	 */
	private void runCacheAutoCheck() {
		if (logger.isDebugEnabled()) {
			logger.debug("Cache auto check start");
		}
		
		// 1.检查过期的广告
		placementCache.evictExpired();
		// 1.检查是否关闭自动缓存
		if (!autoCacheEnabled) {
			if (logger.isDebugEnabled()) {
				logger.debug("Cache auto check disabled");
			}
			return;
		}

		// 2.清除禁用和超过展示次数的广告位的缓存
		RemoteConfig localRemoteConfig = remoteConfig;
		// Without any placements the method returns before the preload step, so a missing config
		// only evicts expired entries.
		Hashtable<String, Placement> placements = localRemoteConfig != null ? localRemoteConfig.getPlacements() : null;
		// now is assigned only in the branch that continues; the else branch returns, so it is
		// definitely set for the preload loop.
		final long now;
		if (placements != null && placements.size() > 0) {
			now = System.currentTimeMillis();
			// This walks cached keys, not configured ones, so entries for placements removed from
			// the config get cleared here.
			for (String placementId : placementCache.keys()) {
				Placement placement = placements.get(placementId);
				final boolean enable = placement != null && placement.isEnabled();
				final ShowLimiter limiter = getShowLimiter(placementId);
				// Limits use canShowAt(now), the same check isAllowedToLoad uses for non-show
				// loads.
				final boolean limited = limiter != null && !limiter.canShowAt(now);
				if (placement == null || !enable || limited) {
					if (logger.isDebugEnabled()) {
						logger.debug("Cache auto check clear placementId:" + placementId + " enable:" + enable + " showLimited:" + limited);
					}
					placementCache.remove(placementId);
				}
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Cache auto check no placements");
			}
			return;
		}

		// 3.检查广告位的缓存的广告
		if (config == null) {
			// The preload calls cacheAdInternal, which throws without config, so this guard stops
			// the timer from crashing before init.
			logger.warn("Cache auto check not initialized!");
			return;
		}

		for (String placementId : placements.keySet()) {
			Placement placement = placements.get(placementId);
			final boolean enable = placement != null && placement.isEnabled();
			final boolean autoCache = placement != null && placement.isAutoCacheEnabled();
			final ShowLimiter limiter = getShowLimiter(placementId);
			final boolean limited = limiter != null && !limiter.canShowAt(now);
			if (placement == null || !enable || !autoCache || limited) {
				if (logger.isDebugEnabled()) {
					logger.debug("Cache auto check skip placementId:" + placementId + " enable:" + enable + " autoCache:" + autoCache + " showLimited:" + limited);
				}
				continue;
			}
			final int count = placementCache.count(placementId);
			// One preload per placement per tick: with cache count 2 and one ad cached, this tick
			// starts one load; the next tick sees 2, once that load has been added, and skips.
			if (placement.getCacheCount() <= placementCache.count(placementId)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Cache auto check cached placementId:" + placementId + " count:" + count);
				}
				continue;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Cache auto check preload placementId:" + placementId);
			}

			AdRequest request = placementRequests.get(placementId);
			if (request == null) {
				request = new AdRequest.AdRequestBuilder(appContext, placementId).setBannerEnabled(false).setNativeEnabled(false).setInterstitialEnabled(false).setShowContainer(false).setAttachView(false).build();
			}
			// Passing null callback and autoCache true makes it an AUTO_CACHE load, and the ad
			// lands only in placementCache.
			cacheAdInternal(appContext, request, null, true);
		}
	}

	/**
	 * Called once from init; a second init throws before this, so the thread is not started twice.
	 */
	private void startBackgroundTasks(final Context context) {
		// 后台线程
		syncThread.start();
		// The thread must be started first, since getLooper waits on the running thread for its
		// looper.
		syncHandler = new Handler(syncThread.getLooper());

		// 网络变化检查
		BroadcastReceiver networkReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				logger.debug("onReceive intent:" + intent);
				String action = intent.getAction();
				try {
					if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
						ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = cm.getActiveNetworkInfo();
						// A connectivity broadcast with an active connected network retries
						// pending reports at once instead of waiting for the timer.
						if (info != null && info.isConnected()) {
							// 网络连接上后运行日志同步
							scheduleSync();
						}
					}
				} catch (Exception e) {
					logger.warn("onReceive", e);
				}
			}
		};
		// Registered on the application context passed by init, so it stays registered for the
		// life of the process.
		context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// 定时同步
		RepeatingTask reportTask = new RepeatingTask(syncHandler, new RepeatingTask.TimerCallback() {
			@Override
			public boolean onTick() {
				syncReport();
				return false;
			}
		}, 5 * 60 * 1000);
		// Report sync runs on the worker thread, first after one minute and then every five
		// minutes.
		reportTask.start(1 * 60 * 1000);

		// 配置同步，立即开始
		RepeatingTask configTask = new RepeatingTask(syncHandler, new RepeatingTask.TimerCallback() {
			@Override
			public boolean onTick() {
				syncConfig();
				return false;
			}
		}, 60 * 60 * 1000);
		// Config sync is attempted every hour from startup; syncConfig's own throttle lets a
		// request through only once every six hours.
		configTask.start(0);
	}

	/**
	 * Removing before posting leaves at most one queued syncReportTask, so bursts of connectivity
	 * broadcasts do not stack runs.
	 */
	private void scheduleSync() {
		syncHandler.removeCallbacks(syncReportTask);
		syncHandler.post(syncReportTask);
	}

	private void syncReport() {
		logger.debug("syncReport start");
		// The index moves on only after a failure, because a successful remove shifts the next URL
		// into slot i. E.g. [a, b] with a failing and b ok: a stays at 0, i becomes 1, b is
		// removed, leaving [a].
		for (int i = 0; i < pendingSyncUrls.size();) {
			boolean ok = false;
			String url = pendingSyncUrls.get(i);
			try {
				byte[] ret = HttpClient.fetchBytes(url, DeviceInfo.getUserAgent(appContext));
				logger.debug("syncReport ok url:" + url + " ret:" + ret);
				ok = true;
			} catch (Exception e) {
				logger.warn("syncReport fail url:" + url, e);
			}
			if (ok) {
				// 上报成功后移除
				pendingSyncUrls.remove(i);
			} else {
				i++;
				// 上报失败, 等下一次检查网络连接的时候重试
			}
		}
	}

	/**
	 * Runs on the worker thread: sends device and client details to configUrl, decrypts the
	 * response, parses it, and on code 0 posts the new RemoteConfig to the main thread.
	 */
	private void syncConfig() {
		if (config == null || StringUtils.isEmpty(config.configUrl)) {
			logger.debug("syncConfig no config url!");
			return;
		}
		final long syncInterval = 6 * 60 * 60 * 1000;
		// The interval is floored at one hour; with the fixed six hours the throttle uses
		// 21,600,000 ms, stored in preferences so it holds across restarts.
		SyncThrottle throttle = new SyncThrottle(getPreferences(), "config_last_sync", syncInterval >= 60 * 60 * 1000 ? syncInterval : 60 * 60 * 1000);
		if (!throttle.canSync()) {
			logger.debug("syncConfig interval limited! syncInterval:" + syncInterval);
			return;
		}
		final long syncStartTime = System.currentTimeMillis();
		final AdSdkConfig sdkConfig = config;
		final String configSecret = sdkConfig.configSecret;
		SyncRequest syncRequest = new SyncRequest();
		syncRequest.setClientId(sdkConfig.clientId);
		syncRequest.setPackageName(appContext.getPackageName());
		syncRequest.setDeviceId(DeviceInfo.getDeviceId(appContext));
		syncRequest.setAndroidId(DeviceInfo.getAndroidId(appContext));
		syncRequest.setLocale(DeviceInfo.getLocale(appContext));
		syncRequest.setCarrier(DeviceInfo.getCarrier(appContext));
		syncRequest.setDeviceModel(DeviceInfo.getDeviceModel(appContext));
		syncRequest.setTimezone(DeviceInfo.getTimezone(appContext));
		syncRequest.setSdkVersion(Build.VERSION.SDK_INT);
		syncRequest.setAppVersionCode(VERSION_CODE);
		syncRequest.setAppVersionName(VERSION_NAME);
		syncRequest.setUserId(null);
		syncRequest.setSignature(configSecret);
		try {
			JSONObject jsonRequest = new JSONObject();
			syncRequest.write(jsonRequest);
			String reqString = StringUtils.buildUrl(sdkConfig.configUrl, jsonRequest);
			if (logger.isDebugEnabled()) {
				logger.debug("syncConfig url:" + reqString);
			}
			String resString = HttpClient.fetchString(reqString, DeviceInfo.getUserAgent(appContext));
			if (logger.isDebugEnabled()) {
				logger.debug("syncConfig res:" + resString);
			}
			// Each failure path reports a fail event and returns before markSynced, so the next
			// hourly tick may try again.
			if (StringUtils.isEmpty(resString)) {
				reportConfigFail("empty");
				return;
			}
			// The response is expected to be Base64 text of the encrypted JSON; it is decrypted
			// with the key built from the literal string shown.
			byte[] data = decryptBytes(resString.getBytes("utf-8"), "CONFIG_DECRYPT_KEY");
			if (data == null) {
				reportConfigFail("decrypt");
				return;
			}
			String dataString = new String(data, "utf-8");
			if (logger.isDebugEnabled()) {
				logger.debug("syncConfig decrypt:" + dataString);
			}
			JSONObject jsonResponse = new JSONObject(dataString);
			final SyncResponse syncResponse = new SyncResponse();
			syncResponse.read(jsonResponse);
			// A non-zero code is reported with the server's error message and leaves remoteConfig
			// unchanged.
			if (syncResponse.getCode() != 0) {
				if (logger.isDebugEnabled()) {
					logger.warn("syncConfig fail error:" + syncResponse.getErrorMessage());
				}
				reportConfigFail(syncResponse.getErrorMessage());
				return;
			} else {
				// updateConfig is posted to the main handler so remoteConfig changes happen on the
				// same thread as loads and the cache timer.
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						updateConfig(syncResponse.getRemoteConfig());
					}
				});
			}
			// Success is reported and the throttle marked as soon as the update is posted, before
			// updateConfig actually runs on the main thread.
			reportConfigSuccess(syncResponse.getFileVersion());
			throttle.markSynced();
		} catch (Throwable e) {
			logger.warn("syncConfig", e);
		}
	}

	/**
	 * Both report helpers send the sync result as an event through trackEvent, so nothing is
	 * emitted when no event listener is configured.
	 */
	private void reportConfigSuccess(String fileVersion) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("file_ver", fileVersion);
		trackEvent("AdSdkSyncConfigSuccess", params);
	}

	private void reportConfigFail(String msg) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("msg", msg);
		trackEvent("AdSdkSyncConfigFail", params);
	}

	/**
	 * Public preload: an already cached ad for the placement is returned to the callback instead
	 * of loading again.
	 */
	public String cacheAd(Context context, AdRequest request, AdCallback<Ad> callback) {
		return cacheAdInternal(context, request, callback, false);
	}

	/**
	 * Immutable SDK settings given to init; once set they cannot be replaced, because a second
	 * init throws.
	 */
	public static class AdSdkConfig {
		public final EventListener listener;
		public final String userId;
		public final String facebookAppId;
		public final boolean trackingEnabled;
		public final String region;
		public final String clientId;
		public final String channel;
		public final boolean imageLoaderEnabled;
		public final long timeoutMs;
		public final long intervalMs;
		public final String configUrl;
		public final String configKey;
		public final String configSecret;

		private AdSdkConfig(EventListener listener, String userId, String facebookAppId, boolean trackingEnabled, String region, String clientId, String channel, boolean imageLoaderEnabled, long timeoutMs, long intervalMs, String configUrl, String configKey, String configSecret) {
			super();
			this.listener = listener;
			this.userId = userId;
			this.facebookAppId = facebookAppId;
			this.trackingEnabled = trackingEnabled;
			this.region = region;
			this.clientId = clientId;
			this.channel = channel;
			this.imageLoaderEnabled = imageLoaderEnabled;
			this.timeoutMs = timeoutMs;
			this.intervalMs = intervalMs;
			this.configUrl = configUrl;
			this.configKey = configKey;
			this.configSecret = configSecret;
		}

		public static class AdSdkConfigBuilder {
			private EventListener listener;
			private String userId;
			private String facebookAppId;
			private boolean trackingEnabled;
			private String region;
			private String clientId;
			private String channel;
			/**
			 * Defaults: image loader on, 30,000 ms passed to the cache timer's start, and 60,000
			 * ms between cache checks.
			 */
			private boolean imageLoaderEnabled = true;
			private long timeoutMs = 30 * 1000;
			private long intervalMs = 60 * 1000;
			private String configUrl;
			private String configKey;
			private String configSecret;

			public AdSdkConfigBuilder setListener(EventListener listener) {
				this.listener = listener;
				return this;
			}

			public AdSdkConfig build() {
				return new AdSdkConfig(listener, userId, facebookAppId, trackingEnabled, region, clientId, channel, imageLoaderEnabled, timeoutMs, intervalMs, configUrl, configKey, configSecret);
			}
		}
	}

	/**
	 * Order matters: config is set first so the checks in later calls pass, then the stored config
	 * is loaded, lifecycle callbacks and the image loader are set up, and the cache timer and
	 * background tasks start.
	 */
	public void init(AdSdkConfig config) {
		if (config == null) {
			throw new IllegalArgumentException("configuration can not be null!");
		}
		// Initialization happens once; a second call would otherwise restart the sync thread and
		// register duplicate receivers and callbacks.
		if (this.config != null) {
			throw new IllegalStateException("already initialized!");
		}
		this.config = config;
		// Facebook
		if (!StringUtils.isEmpty(this.config.facebookAppId)) {
			com.facebook.ads.d.a(this.config.facebookAppId);
		}
		// 加载本地保存的配置
		remoteConfig = JsonUtils.read(getPreferences(), "config", RemoteConfig.class);
		// The persisted config from the last successful update wins; the bundled default is used
		// only when none was stored.
		if (remoteConfig == null) {
			remoteConfig = RemoteConfig.readDefault(appContext);
		}
		onConfigLoaded(remoteConfig);
		// 注册监听
		((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				// Each resumed activity is tracked with its task id until it pauses.
				resumedActivities.put(activity, activity.getTaskId());
			}

			@Override
			public void onActivityPaused(Activity activity) {
				resumedActivities.remove(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				createdActivities.remove(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				createdActivities.put(activity, activity.getTaskId());
				// 尝试初始化
				RemoteConfig localRemoteConfig = remoteConfig;
				// Each activity creation retries the third-party SDK init when the remote config
				// has network params and that SDK is available.
				if (localRemoteConfig != null && localRemoteConfig.getNetworkParams() != null && AdUtils.isInMobiAvailable()) {
					InMobiSdkHelper.init(appContext, localRemoteConfig.getNetworkParams().getAppId());
				}
			}
		});
		// The shared ImageLoader is set up only if nothing else in the app has already initialized
		// it, caching images on disk but not in memory.
		if (this.config.imageLoaderEnabled) {
			if (!ImageLoader.getInstance().isInited()) {
				ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(appContext).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(300)).build()).build();
				ImageLoader.getInstance().init(imageLoaderConfig);
			}
		}
		
		// Timer settings come from the config, so changing intervalMs or timeoutMs changes how
		// often preloading runs and the value its first start receives.
		cacheCheckTimer.setInterval(this.config.intervalMs);
		cacheCheckTimer.start(this.config.timeoutMs);
		// The listener only logs cache events at debug level; each key is cast to String because
		// placementCache is keyed by placement id.
		placementCache.setListener(new AdCache.CacheListener() {

			@Override
			public void onAdd(Object key, Ad ad, long expire) {
				logAdd((String) key, ad, expire);
			}

			public void logAdd(String placementId, Ad ad, long expire) {
				if (logger.isDebugEnabled()) {
					logger.debug("Cache add placementId:" + placementId + " expire:" + TimeUtils.formatTime(expire) + " ad:" + AdUtils.describe(AdSdkManager.resolveAdView(ad)));
				}
			}

			@Override
			public void onRemove(Object key, Ad ad) {
				logRemove((String) key, ad);
			}

			public void logRemove(String placementId, Ad ad) {
				if (logger.isDebugEnabled()) {
					logger.debug("Cache remove placementId:" + placementId + " ad:" + AdUtils.describe(AdSdkManager.resolveAdView(ad)));
				}
			}

			@Override
			public void onPurge(Object key, Ad ad, long expire) {
				logPurge((String) key, ad, expire);
			}

			public void logPurge(String placementId, Ad ad, long expire) {
				if (logger.isDebugEnabled()) {
					logger.debug("Cache purge placementId:" + placementId + " expire:" + TimeUtils.formatTime(expire) + " ad:" + AdUtils.describe(AdSdkManager.resolveAdView(ad)));
				}
			}

			@Override
			public void onFetch(Object key, Ad ad) {
				logFetch((String) key, ad);
			}

			public void logFetch(String placementId, Ad ad) {
				if (logger.isDebugEnabled()) {
					logger.debug("Cache fetch placementId:" + placementId + " ad:" + AdUtils.describe(AdSdkManager.resolveAdView(ad)));
				}
			}

			@Override
			public void onClear(Object key, Ad ad) {
				logClear((String) key, ad);
			}

			public void logClear(String placementId, Ad ad) {
				if (logger.isDebugEnabled()) {
					logger.debug("Cache clear placementId:" + placementId + " ad:" + AdUtils.describe(AdSdkManager.resolveAdView(ad)));
				}
			}

		});
		// Background work starts last, after the config and cache are ready for the first config
		// sync, which runs at once.
		startBackgroundTasks(appContext);
	}

	/**
	 * Replaces the in-memory config, persists it under "config" so the next init loads it, and
	 * calls onConfigLoaded. Null input is rejected and an equal config is ignored.
	 */
	public void updateConfig(RemoteConfig config) {
		if (logger.isDebugEnabled()) {
			logger.debug("config:" + JsonUtils.write(config));
		}
		checkInitialized();
		if (config == null) {
			logger.warn("config not valid:" + JsonUtils.write(config));
			return;
		}
		// isSameAs lets repeated syncs of an unchanged config skip the write to preferences.
		if (remoteConfig != null && remoteConfig.isSameAs(config)) {
			logger.debug("config not changed!");
			return;
		}
		remoteConfig = config;
		JsonUtils.write(getPreferences(), "config", remoteConfig);
		if (logger.isDebugEnabled()) {
			logger.debug("config success:" + JsonUtils.write(config));
		}
		onConfigLoaded(remoteConfig);
	}

	/**
	 * Parses JSON into RemoteConfig; when parsing yields null, updateConfig logs and returns.
	 */
	public void updateConfigJson(String configJson) {
		updateConfig(JsonUtils.read(configJson, RemoteConfig.class));
	}

	private void onConfigLoaded(RemoteConfig config) {

	}

	/**
	 * Checks run in order and later matches overwrite earlier ones, so an ad matching several
	 * types gets the last matching cast. A wrapper yields its inner view unless it also matches a
	 * later type; anything else gives null.
	 */
	public static AdUnit resolveAdView(Ad ad) {
		AdUnit resolve = null;
		if (ad instanceof AdWrapper) {
			resolve = ((AdWrapper) ad).getAdView();
		}
		if (ad instanceof BannerAd) {
			resolve = (AdUnit) ad;
		}
		if (ad instanceof BaseNativeAd) {
			resolve = (AdUnit) ad;
		}
		if (ad instanceof NativeAdsAdapterBase) {
			resolve = (AdUnit) ad;
		}
		if (ad instanceof FullscreenAd) {
			resolve = (AdUnit) ad;
		}
		if (ad instanceof BaseUrlAd) {
			resolve = (AdUnit) ad;
		}
		return resolve;
	}

	/**
	 * True when placementCache counts at least one entry for the placement.
	 */
	public boolean hasCachedAd(String placementId) {
		return placementCache.count(placementId) > 0;
	}

	/**
	 * Show requests use canShow(); preloads and other types use canShowAt with the current time. A
	 * placement without a limiter is always allowed.
	 */
	boolean isAllowedToLoad(String placementId, int cacheType) {
		final ShowLimiter limiter = getShowLimiter(placementId);
		return limiter == null ? true : JsonUtils.equals(cacheType, AdType.SHOW) ? limiter.canShow() : limiter.canShowAt(System.currentTimeMillis());
	}

	/**
	 * Records one show for the ad's placement and stamps the ad in showCommitTimes; returns false
	 * when the ad was already counted or the placement is unknown.
	 */
	boolean tryCommitShow(String placementId, Ad ad, String event) {
		boolean committed = false;
		if (!showCommitTimes.containsKey(ad)) {
			ShowLimiter limiter = getShowLimiter(placementId);
			if (limiter != null) {
				logger.debug("checkCommitPlacementShowControl chance:" + event);
				final long now = System.currentTimeMillis();
				limiter.recordShow(now);
				showCommitTimes.put(ad, now);
				committed = true;
			}
		}
		return committed;
	}

	/**
	 * Builds SHOW params and loads; when the ad is ready it is rendered into the request's
	 * container before the caller's callback hears about it.
	 */
	public String showAd(final Context context, final AdRequest request, AdCallback<Ad> callback) {
		checkInitialized();
		checkMainThread();
		final String placementId = request.placementId;
		String requestId = !StringUtils.isEmpty(request.requestId) ? request.requestId : AdUtils.generateRequestId();
		
		Map<String, Object> params = new HashMap<String, Object>();
		if (request.size != null) {
			AdUtils.addParams(params, AdUtils.sizeParams(request.size.width, request.size.height));
		}
		AdUtils.addParams(params, request);
		AdUtils.putRequestId(params, requestId);
		AdUtils.addParams(params, AdType.SHOW.getValue());
		
		return loadAdInternal(context, placementId, params, new CompositeAdListener(new AdEventListener() {

			@Override
			public void onAdReady(Object ad) {
				renderAd(context, (Ad) ad, request);
			}
		}, callback));
	}

	/**
	 * Chooses the rendering path by resolved type and request flags: banner and native need a live
	 * container and their enable flag, fullscreen needs only interstitialEnabled. Anything else is
	 * ignored.
	 */
	public static void renderAd(Context context, Ad ad, AdRequest request) {
		ViewGroup container = request.getContainer();
		AdUnit adView = resolveAdView(ad);
		if (adView instanceof BannerAd && request.bannerEnabled && container != null) {
			// 展示容器
			if (request.showContainer) {
				container.setVisibility(View.VISIBLE);
			}
			// 移除非此广告的视图
			if (request.attachView) {
				keepOnlyView(container, ((BannerAd) adView).getAdView());
			}
			BannerAd.attach((BannerAd) adView, container);
		} else if (adView instanceof BaseNativeAd && request.nativeEnabled && container != null) {
			NativeViewBinder binder = request.nativeBinder;
			if (binder == null) {
				return;
			}
			// The native view is built from the binder; a null view leaves the container
			// untouched.
			View view = ((BaseNativeAd) adView).createAdView(context, binder, container);
			if (view != null) {
				// 展示容器
				if (request.showContainer) {
					container.setVisibility(View.VISIBLE);
				}
				// 移除非此广告的视图
				if (request.attachView) {
					keepOnlyView(container, view);
				}
				// The view is added only if it has no parent, since keepOnlyView may have kept it
				// as the container's child.
				if (view.getParent() == null) {
					container.addView(view);
				}
			}
		} else if (adView instanceof FullscreenAd && request.interstitialEnabled) {
			((FullscreenAd) adView).show();
		}
	}

	/**
	 * Leaves view as the container's only child, or empties the container when view is not a
	 * child.
	 */
	static void keepOnlyView(ViewGroup container, View view) {
		final int viewIndex = container.indexOfChild(view);
		// E.g. children [A, B, V, C] with V at index 2: removing two from 0 gives [V, C], then
		// removing one from 1 gives [V].
		if (viewIndex >= 0) {
			container.removeViews(0, viewIndex);
			// the kept view is now the first child
			container.removeViews(1, container.getChildCount() - 1);
		} else {
			container.removeAllViews();
		}

	}

	/**
	 * Events are dropped, and only logged at debug level, when there is no config or no listener.
	 */
	private void trackEvent(String event, Map<String, Object> params) {
		if (config == null || config.listener == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("onEvent without analytics provider eventId:" + event + " params:" + params);
			}
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("onEvent eventId:" + event + " params:" + params);
		}
		config.listener.onEvent(event, params);
	}

	/**
	 * Load, cache and show entry points call this, so they throw IllegalStateException before
	 * init.
	 */
	private void checkInitialized() {
		if (config == null) {
			throw new IllegalStateException("not initialized!");
		}

	}

	/**
	 * Compares the current thread with the main looper's thread; the cache and request maps are
	 * used without locks, so callers must be on the main thread.
	 */
	private void checkMainThread() {
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			throw new IllegalThreadStateException("must be called in main thread!");
		}
	}

	/**
	 * Receives every event from trackEvent: ad tracking events and config sync results.
	 */
	public static interface EventListener {
		void onEvent(String event, Map<String, Object> params);
	}

	public static class NoopAd implements Ad<NoopAd> {
		@Override
		public void load(Context context, Map<String, Object> params, AdCallback<NoopAd> callback) {
		}

		@Override
		public void destroy() {
		}
	}

}
