/*
 * Manages one rewarded-video ad through the Google Mobile Ads SDK, acting as its listener. Loads
 * start from loadAd, show or the close callback. A failed load retries itself until a counter
 * passes five, and a successful load resets that counter and shows the ad if show asked for it.
 * The rewarding flag tracks whether a video is playing and not yet rewarded. Closing the ad
 * finishes any RewardedVideoActivity and preloads the next video.
 */
package unnamed;

import android.content.Context;
import android.view.WindowManager;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.activity.RewardedVideoActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RewardedVideoManager implements RewardedVideoAdListener {

    public static final String IS_LOAD = "is_load";

    public static final String NORMAL_TYPE = "normalType";
    public static final String CLEAN_TYPE = "cleanType";
    public static final String EXTERNAL_SKIN_TYPE = "externalSkin";
    public static final String NORMAL_SKIN_TYPE = "normalSkin";
    public static final String STICKER_TYPE = "sticker";


    private static final String AD_UNIT_ID = "rewarded_video";

    private static final Logger logger = LoggerFactory.getLogger("RewardedMgr");
    /**
     * Double-checked locking on this volatile field keeps concurrent getInstance calls from
     * creating two managers.
     */
    private static volatile RewardedVideoManager instance;
    private static WindowManager windowManager;

    private RewardedVideoAd rewardedVideoAd;
    private AtomicInteger requestCount = new AtomicInteger();
    private boolean rewarding;
    private long lastRequestTime;
    private boolean showWhenLoaded;

    private RewardedVideoManager() {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(MainApp.getInstance());
        rewardedVideoAd.setRewardedVideoAdListener(this);
    }

    public static RewardedVideoManager getInstance() {
        // Refreshed on every call, before the null check.
        windowManager = (WindowManager) MainApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (instance == null) {
            synchronized (RewardedVideoManager.class) {
                if (instance == null) {
                    instance = new RewardedVideoManager();
                }
            }
        }
        return instance;
    }

    public void loadAd(boolean isFail) {
        try {
            if (!isFail) {
                // A fresh request restarts the retry count; retries pass true so the count keeps
                // growing across a failure chain.
                requestCount.lazySet(0);
            }
            if (NetworkUtils.isNetworkAvailable(MainApp.getInstance())) {
                logger.debug("network is Ok");
                if (AdConfig.isEnabled() && rewardedVideoAd != null) {
                    // Used only to log how long a load took to fill or fail.
                    lastRequestTime = System.currentTimeMillis();
                    logger.debug("loadRewardedVideoAd");
                    rewardedVideoAd.loadAd(AD_UNIT_ID, new AdRequest.Builder().build());
                    Analytics.instance.onAdRequest();
                }
            } else {
                logger.debug("network is bad");
            }
        } catch (Exception e) {
            // Exceptions from the SDK call are printed and swallowed, so callers of loadAd never
            // see them.
            e.printStackTrace();
        }
    }

    public boolean isLoaded() {
        boolean isLoad = false;
        if (rewardedVideoAd != null) {
            isLoad = rewardedVideoAd.isLoaded();
            logger.debug("mRewardedVideoAd.isLoaded(): " + isLoad);
            // Each check also stores the result under IS_LOAD in preferences.
            PrefsHelper.putBoolean(IS_LOAD, isLoad);
        }
        return isLoad;
    }

    /**
     * Shows the video now if one is loaded, else as soon as the load that this starts completes.
     */
    public void show() {
        if (isLoaded()) {
            rewardedVideoAd.show();
        } else {
            showWhenLoaded = true;
            loadAd(false);
        }
    }

    public boolean isRewarding() {
        return rewarding;
    }

    //激励视频回调
    @Override
    public void onRewarded(RewardItem rewardItem) {
        logger.debug("onRewarded");
        Analytics.instance.onRewarded();
        // The flag stays true from onRewardedVideoStarted until a reward is granted or the video is
        // closed.
        rewarding = false;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        logger.debug("ad close");
        Analytics.instance.onAdClosed();
        rewarding = false;
        MainApp.getInstance().finishActivitiesOfClass(RewardedVideoActivity.class);
        // Preloads the next video with isFail true, keeping the count that onRewardedVideoAdLoaded
        // last reset to zero.
        loadAd(true);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        logger.debug("request failed ,continue request ...");
        Analytics.instance.onAdFailedToLoad();
        long failTime = System.currentTimeMillis();
        int request = requestCount.incrementAndGet();
        logger.debug("failed time: " + (failTime - lastRequestTime) + " requestCount: " + request);
        // retry the load at most five times in a row
        if (request <= 5) {
            loadAd(true);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        logger.debug("go to download");
        Analytics.instance.onLeftApplication();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        logger.debug("ad fill");
        // Clears the failure count so a later failure chain gets its full five retries.
        requestCount.lazySet(0);
        Analytics.instance.onAdLoaded();
        long loadTime = System.currentTimeMillis();
        logger.debug("fill time: " + (loadTime - lastRequestTime));
        // Only a show call that found nothing loaded sets this flag. It is cleared before showing,
        // so one load shows the ad at most once.
        if (showWhenLoaded) {
            showWhenLoaded = false;
            rewardedVideoAd.show();
        }

    }

    @Override
    public void onRewardedVideoAdOpened() {
        Analytics.instance.onAdOpened();
    }

    @Override
    public void onRewardedVideoStarted() {
        logger.debug("ad start");
        Analytics.instance.onAdStarted();
        rewarding = true;
    }
}
