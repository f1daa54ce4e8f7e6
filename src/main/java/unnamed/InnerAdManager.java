/*
 * Keeps ad slots preloaded and maps them to list positions for three pairs of top and middle ad
 * lists. It also shows a full-screen ad that is held back while busy unless a minute has passed.
 * init creates the maps, registers a receiver for config updates and rebuilds everything once.
 * Each rebuild clears the six position maps, renumbers the positions read from the ad config,
 * stores them and preloads each slot id. Load state lives in AdSlot objects shared by slot id in
 * slotMap, and the preload callbacks clear it through clearAdLoading. The list getters return only
 * positions whose ad is already cached and request loads for the rest.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.rendalia.ime.MainApp;
import com.mob.skeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InnerAdManager implements AdComponent {
    private static final Logger LOG = LoggerFactory.getLogger("InnerAdMgr");
    /**
     * Key in slots and lastRequestTimes for the full-screen ad.
     */
    private static final int TYPE_FULL_AD = -1;
    /**
     * One minute in milliseconds; once this much time has passed since the last full-screen
     * request, a busy slot is shown anyway.
     */
    private static final long LIMIT_DURATION = 60 * 1000L;

    private Context context;
    /**
     * Slot id to its AdSlot, shared by loadAd, isLoaded and clearAdLoading so each id has a single
     * load state.
     */
    private Map<String, AdSlot> slotMap;
    /**
     * AdSlot per show type; only TYPE_FULL_AD is used in this class.
     */
    private SparseArray<AdSlot> slots;
    /**
     * Time of the last full-screen request per type, in milliseconds since the epoch.
     */
    private SparseArray<Long> lastRequestTimes;

    /**
     * Each of the six maps goes from list position to slot id and is filled by onConfigChanged
     * from the matching config list.
     */
    private SparseArray<String> topAdIds;
    private SparseArray<String> midAdIds;
    private SparseArray<String> topAdIds2;
    private SparseArray<String> midAdIds2;
    private SparseArray<String> topAdIds3;
    private SparseArray<String> midAdIds3;

    /**
     * Renumbers the top list in place so each entry's position has the same parity as its index,
     * and returns the largest new position. It returns 0 for null and Integer.MIN_VALUE for an
     * empty list, which resetMidAdPosition never shifts against.
     */
    private int resetTopAdPosition(List<AdPosition> parse) {
        int topMax = Integer.MIN_VALUE;
        if (parse != null) {
            int tempPos = -1;
            for (int index = 0; index < parse.size(); index++) {
                // Align the position's parity with the index and never repeat the previous position
                int originPos = parse.get(index).getPosition();
                // Example: positions 1, 1, 4 become 2 (offset 1 at index 0), 1 (offset 0) and 4,
                // so topMax is 4. Java's % gives -1 for a negative odd offset, which is also
                // bumped.
                if ((originPos - index) % 2 != 0) {
                    originPos++;
                }
                if (originPos == tempPos) {
                    originPos += 2;
                }
                tempPos = originPos;
                parse.get(index).setPosition(originPos);
                if (topMax < originPos) {
                    topMax = originPos;
                }
            }
            for (int index = 0; index < parse.size(); index++) {
                LOG.debug("resetTopAdPosition : index :" + index + ", position : " + parse.get(index).getPosition());
            }
        } else {
            topMax = 0;
        }
        return topMax;
    }

    /**
     * Returns a new array holding only the entries whose slot already has a cached ad, with their
     * keys kept. Every other slot gets a load request and is left out, and the stored map itself
     * is not changed.
     */
    private SparseArray<String> filterLoadedAds(SparseArray<String> ids) {
        SparseArray<String> newArray = new SparseArray<String>();
        for (int i = 0; i < ids.size(); i++) {
            int key = ids.keyAt(i);
            String slotId = ids.get(key);
            if (isLoaded(slotId)) {
                LOG.debug("reputLoadedAd adLoaded");
                newArray.put(key, slotId);
            } else {
                LOG.debug("reputLoadedAd need reload");
                loadAd(slotId);
            }
        }
        return newArray;
    }

    /**
     * Builds an AdSlot and optionally sets its slot id.
     */
    class AdSlotBuilder {
        private AdSlot slot;

        public AdSlotBuilder() {
            slot = new AdSlot();
        }

        public AdSlot build() {
            return slot;
        }

        public AdSlotBuilder setSlotId(String slotId) {
            if (slot != null) {
                slot.setSlotId(slotId);
            }
            return this;
        }
    }

    /**
     * Load state of one slot: loading is true from a preload or show request until clearAdLoading
     * or resetSlot sets it back to false.
     */
    class AdSlot {
        public String slotId;
        public boolean loading = false;

        private AdSlot() {
        }

        /**
         * Starts a preload only when the slot is idle, has an id and has no cached ad, so calls
         * made while a request is pending, or after success, do nothing. Both callbacks clear
         * loading through clearAdLoading with this slot's own id, which finds this object when it
         * is the one stored in slotMap.
         */
        public void load() {
            LOG.debug("reloadAd : " + slotId + ", " + needsReload() + ", isLoading : " + loading);
            if (needsReload() && slotId != null) {
                AdManager.getInstance().preloadCustomAd(slotId, new AdManager.PreloadListener() {
                    @Override
                    public void onAdLoaded(Ad ad, String slotId) {
                        clearAdLoading(AdSlot.this.slotId);
                    }

                    @Override
                    public void onAdFailed(String errMsg, String slotId) {
                        clearAdLoading(AdSlot.this.slotId);
                    }
                });
                loading = true;
            }
        }

        /**
         * Runs the callback when no request is pending, or regardless when ignoreIdle is set, then
         * marks the slot busy until resetSlot clears it.
         */
        public void show(AdLoadCallback callback, boolean ignoreIdle) {
            if (isIdle() || ignoreIdle) {
                callback.execute();
                loading = true;
            }
        }

        private void setSlotId(String slotId) {
            this.slotId = slotId;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public boolean isLoaded() {
            LOG.debug("isLoaded : slotId : " + slotId + ", " +
                    AdSdkManager.getInstance(context).hasCachedAd(slotId));
            return slotId == null ? false : AdSdkManager.getInstance(context).hasCachedAd(slotId);
        }

        /**
         * True only if the slot is not loading, has an id and the SDK has no cached ad for it; a
         * null id never reloads.
         */
        public boolean needsReload() {
            return !loading && slotId != null && !AdSdkManager.getInstance(context).hasCachedAd(slotId);
        }

        public boolean isIdle() {
            return !loading;
        }
    }

    /**
     * Deferred action that AdSlot.show runs only when it decides to show.
     */
    interface AdLoadCallback {
        void execute();
    }

    public enum AdShowType {
        TYPE_NORMAL,
        TYPE_SWIPE,
        TYPE_SWITCH
    }

    /**
     * Returns the instance held by the application's component registry instead of creating one.
     */
    public static InnerAdManager getInstance() {
        return MainApp.getInstance().getComponent(InnerAdManager.class);
    }

    /**
     * Preloads the slot id at column 4 of the currently selected row of AdSlots.AD_SET_ID.
     */
    private void loadDefaultAd() {
        loadAd(AdSlots.AD_SET_ID[AdSlots.AD_INDEX][4]);
    }

    /**
     * If the smallest middle position is below topMax, adds topMax - min + 1 to every position,
     * which moves the smallest to topMax + 1 and keeps the gaps. Example: topMax 4 with positions
     * 2 and 5 gives delta 3, so the result is 5 and 8. An equal minimum, an empty list or null is
     * left unchanged.
     */
    private void resetMidAdPosition(List<AdPosition> parse, int topMax) {
        if (parse != null) {
            int minPosition = Integer.MAX_VALUE;
            for (AdPosition adPosition : parse) {
                minPosition = minPosition > adPosition.getPosition() ? adPosition.getPosition() : minPosition;
            }
            LOG.debug("resetMidAdPosition : topMax is " + topMax + ", minPosition : " + minPosition);
            if (minPosition < topMax) {
                int delta = topMax - minPosition + 1;
                for (AdPosition adPosition : parse) {
                    adPosition.setPosition(adPosition.getPosition() + delta);
                }
            }
            for (int index = 0; index < parse.size(); index++) {
                LOG.debug("resetMidAdPosition : index :" + index + ", position : " + parse.get(index).getPosition());
            }
        }
    }

    /**
     * Rebuilds the ad positions for every intent received; a null intent is tolerated, and the
     * action is only logged.
     */
    final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = "";
            if (intent != null) {
                action = intent.getAction();
            }
            LOG.debug("ConfigBroadcastReceiver:" + action);
            onConfigChanged();
        }
    };

    /**
     * Rebuilds all six position maps from the current ad config. Each top list is renumbered
     * before its middle list because the middle shift needs the top list's largest position. Null
     * lists count as empty and null entries are skipped. When two entries end on the same
     * position, the later slot id stays in the map. Every stored slot id gets a preload request.
     */
    private void onConfigChanged() {
        LOG.debug("InnerAdMgr onConfigChanged");

        // Cleared first so that positions dropped from the config do not survive a rebuild.
        topAdIds.clear();
        midAdIds.clear();
        topAdIds2.clear();
        midAdIds2.clear();
        topAdIds3.clear();
        midAdIds3.clear();

        AppComponents.InnerAdConfig config = AppComponents.getInstance().getAdConfig();
        List<AdPosition> parseTops = ListUtils.parse(config.getTopAds());
        if (parseTops == null) {
            parseTops = new ArrayList<>();
        }
        int topMax = resetTopAdPosition(parseTops);
        for (AdPosition adPosition : parseTops) {
            if (adPosition != null) {
                topAdIds.put(adPosition.getPosition(), adPosition.getSlotId());
                loadAd(adPosition.getSlotId());
            }
        }

        List<AdPosition> parseMids = ListUtils.parse(config.getMidAds());
        if (parseMids == null) {
            parseMids = new ArrayList<>();
        }
        resetMidAdPosition(parseMids, topMax);
        for (AdPosition adPosition : parseMids) {
            if (adPosition != null) {
                midAdIds.put(adPosition.getPosition(), adPosition.getSlotId());
                loadAd(adPosition.getSlotId());
            }
        }

        List<AdPosition> parseTops2 = ListUtils.parse(config.getTopAds2());
        if (parseTops2 == null) {
            parseTops2 = new ArrayList<>();
        }
        int topMax2 = resetTopAdPosition(parseTops2);
        for (AdPosition adPosition : parseTops2) {
            if (adPosition != null) {
                topAdIds2.put(adPosition.getPosition(), adPosition.getSlotId());
                loadAd(adPosition.getSlotId());
            }
        }

        List<AdPosition> parseMids2 = ListUtils.parse(config.getMidAds2());
        if (parseMids2 == null) {
            parseMids2 = new ArrayList<>();
        }
        resetMidAdPosition(parseMids2, topMax2);
        for (AdPosition adPosition : parseMids2) {
            if (adPosition != null) {
                midAdIds2.put(adPosition.getPosition(), adPosition.getSlotId());
                loadAd(adPosition.getSlotId());
            }
        }

        List<AdPosition> parseTops3 = ListUtils.parse(config.getTopAds3());
        if (parseTops3 == null) {
            parseTops3 = new ArrayList<>();
        }
        int topMax3 = resetTopAdPosition(parseTops3);
        for (AdPosition adPosition : parseTops3) {
            if (adPosition != null) {
                topAdIds3.put(adPosition.getPosition(), adPosition.getSlotId());
                loadAd(adPosition.getSlotId());
            }
        }

        List<AdPosition> parseMids3 = ListUtils.parse(config.getMidAds3());
        if (parseMids3 == null) {
            parseMids3 = new ArrayList<>();
        }
        resetMidAdPosition(parseMids3, topMax3);
        for (AdPosition adPosition : parseMids3) {
            if (adPosition != null) {
                midAdIds3.put(adPosition.getPosition(), adPosition.getSlotId());
                loadAd(adPosition.getSlotId());
            }
        }
    }


    /**
     * Shows the full-screen ad through AdManager using the shared slot stored under TYPE_FULL_AD.
     * The request runs when the slot is idle, or when a minute has passed since the last request;
     * otherwise nothing happens. Example: a request at time t leaves the slot busy, a call at
     * t+30s is dropped, and a call at t+60s is forced through.
     */
    private void showFullScreenAd(final int index) {
        LOG.debug("showFullScreenAd index : " + index);
        AdSlot slot = this.slots.get(TYPE_FULL_AD);
        if (slot == null) {
            slot = new AdSlotBuilder().build();
        }
        // A missing time counts as 0, so forcing is allowed.
        final long lastRequestTime = lastRequestTimes.get(TYPE_FULL_AD) == null ? 0 :
                lastRequestTimes.get(TYPE_FULL_AD);
        final long now = System.currentTimeMillis();
        boolean needForce = now - lastRequestTime >= LIMIT_DURATION;
        LOG.debug("showFullScreenAd lastRequestTime : " + lastRequestTime + ", needForce : " + needForce);
        slot.show(new AdLoadCallback() {
            @Override
            public void execute() {
                // The time is stored only when a request actually runs, so dropped calls do not
                // delay the next forced one.
                lastRequestTimes.put(TYPE_FULL_AD, now);
                LOG.debug("start loadFullScreenAd : " + index);
                ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.g_, null);
                AdManager.getInstance().showFullScreenAd(index, group, new AdManager.FullScreenAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        LOG.debug("showFullScreenAd success : " + index);
                        // Success and failure both free the slot, so the next call shows without
                        // waiting out the minute.
                        resetSlot(TYPE_FULL_AD);
                    }

                    @Override
                    public void onAdFailed() {
                        LOG.debug("showFullScreenAd failed : " + index);
                        resetSlot(TYPE_FULL_AD);
                    }

                });
            }
        }, needForce);
        // Stored after show so that a newly built slot, and the busy flag show set on it, are kept
        // for the next call.
        this.slots.put(TYPE_FULL_AD, slot);
    }

    /**
     * Returns the smallest key of innerAdsArray that no row holds yet, a row holding it when types
     * gives it this type and positions gives it the key; -1 when every key has its row.
     */
    public int getUnplacedPosition(SparseArray<String> innerAdsArray, int type, SparseIntArray types, SparseIntArray positions) {
        // SparseArray keeps its keys in ascending order, so the first unplaced key found is the
        // smallest.
        for (int k = 0; k < innerAdsArray.size(); k++) {
            if (getRowOf(innerAdsArray.keyAt(k), type, types, positions) < 0) {
                return innerAdsArray.keyAt(k);
            }
        }
        return -1;
    }

    /**
     * The row that types gives this type and positions gives this key; -1 when there is none.
     */
    public int getRowOf(int key, int type, SparseIntArray types, SparseIntArray positions) {
        for (int i = 0; i < types.size(); i++) {
            // SparseIntArray.get returns 0 for a missing key, so a row of this type that has no
            // position entry matches key 0.
            if (types.valueAt(i) == type && positions.get(types.keyAt(i)) == key) {
                return types.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * Loaded entries of the second top list; missing ones are requested again by filterLoadedAds.
     */
    public SparseArray<String> getTopAds2() {
        return filterLoadedAds(topAdIds2);
    }

    @Override
    public String getName() {
        return "InnerAdMgr";
    }

    /**
     * Marks the slot under this key idle, creating and storing one if absent, so the next show
     * runs without forcing.
     */
    public void resetSlot(int index) {
        AdSlot slot = this.slots.get(index);
        if (slot == null) {
            slot = new AdSlotBuilder().build();
        }
        slot.setLoading(false);
        this.slots.put(index, slot);
    }

    @Override
    public void init(Context context) {
        LOG.debug("InnerAdMgr init");
        this.context = context;

        this.topAdIds = new SparseArray<>();
        this.midAdIds = new SparseArray<>();
        this.topAdIds2 = new SparseArray<>();
        this.midAdIds2 = new SparseArray<>();
        this.topAdIds3 = new SparseArray<>();
        this.midAdIds3 = new SparseArray<>();

        this.slotMap = new HashMap<>();

        this.slots = new SparseArray<>();
        this.lastRequestTimes = new SparseArray<>();
        lastRequestTimes.put(TYPE_FULL_AD, System.currentTimeMillis());

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.mob.skeyboard.CONFIG_UPDATE");

        AppUtils.safeRegisterReceiver(this.context, configReceiver, filter);

        onConfigChanged();

        loadDefaultAd();
    }

    /**
     * Finds or creates the shared slot for this id and asks it to preload; a slot that is loading
     * or already has a cached ad ignores the call.
     */
    public void loadAd(String slotId) {
        AdSlot slot = slotMap.get(slotId);
        if (slot == null) {
            slot = new AdSlotBuilder().setSlotId(slotId).build();
            slotMap.put(slotId, slot);
        }
        slot.load();
    }

    /**
     * Every show type leads to the same full-screen request with index 4.
     */
    public void onAdSwitch(AdShowType showType) {
        showFullScreenAd(4);
    }

    /**
     * Creates and stores a slot for an unknown id so that later loadAd and clearAdLoading calls
     * share it; a null id reports false.
     */
    public boolean isLoaded(String slotId) {
        AdSlot slot = slotMap.get(slotId);
        if (slot == null) {
            slot = new AdSlotBuilder().setSlotId(slotId).build();
            slotMap.put(slotId, slot);
        }
        return slot.isLoaded();
    }

    public SparseArray<String> getMidAds2() {
        return filterLoadedAds(midAdIds2);
    }

    /**
     * Called by the preload callbacks; sets the slot for this id idle, creating and storing one if
     * the id is new.
     */
    public void clearAdLoading(String slotId) {
        AdSlot slot = slotMap.get(slotId);
        if (slot == null) {
            slot = new AdSlotBuilder().setSlotId(slotId).build();
        }
        slot.setLoading(false);
        slotMap.put(slotId, slot);
    }

    public SparseArray<String> getTopAds3() {
        return filterLoadedAds(topAdIds3);
    }

    public SparseArray<String> getMidAds3() {
        return filterLoadedAds(midAdIds3);
    }
}
