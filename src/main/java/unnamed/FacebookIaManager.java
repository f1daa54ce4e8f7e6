/*
 * Builds id-to-string maps from item lists in an IaConfig and handles item clicks by logging an
 * analytics event and dispatching the item's link. init must run first: it creates the caches,
 * stores the context that report uses, and copies the enabled flag into needShow. Before init,
 * needShow is false and the caches are null, so the get*Items methods return null. Each get*Items
 * method passes one config list and its own cache to fillIfEnabled. That cache lives as long as
 * the component and keeps growing across calls.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.rendalia.ime.MainApp;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookIaManager implements AdComponent {
    private static final Logger LOGGER = LoggerFactory.getLogger("FacebookIaMgr");

    private Context context;

    private SparseArray<String> sparseCache;
    private SparseArray<String> topCache;
    private SparseArray<String> bannerCache;
    private SparseArray<String> popupCache;
    private SparseArray<String> notifyCache;

    private boolean needShow;
    private SparseArray<String> settingsCache;

    /**
     * Read once, when the object is constructed. needShow comes from a separate getIaConfig call
     * made in init.
     */
    IaConfig config = AppComponents.getInstance().getIaConfig();

    public static FacebookIaManager getInstance() {
        return MainApp.getInstance().getComponent(FacebookIaManager.class);
    }

    @Override
    public String getName() {
        return "FacebookIaMgr";
    }

    @Override
    public void init(Context context) {
        LOGGER.debug("FacebookIaMgr init");
        this.context = context;
        sparseCache = new SparseArray<>();

        bannerCache = new SparseArray<>();
        topCache = new SparseArray<>();
        popupCache = new SparseArray<>();
        notifyCache = new SparseArray<>();

        settingsCache = new SparseArray<>();
        // While this is false, every get*Items call returns its cache without adding any entries.
        needShow = AppComponents.getInstance().getIaConfig().isEnabled();
        LOGGER.debug("needShow " + needShow);
    }

    public void report(String itemId, String link,
                       String linkType, String kind, int position, String screen) {
        Analytics.logEvent(itemId, kind, position, screen);
        IaDispatcher.dispatch(context, link, linkType);
    }

    public SparseArray<String> getPrimaryItems() {
        return fillIfEnabled(config.getPrimaryItems(), topCache);
    }

    public SparseArray<String> getSecondaryItems() {
        return fillIfEnabled(config.getSecondaryItems(), bannerCache);
    }

    public SparseArray<String> getTertiaryItems() {
        return fillIfEnabled(config.getTertiaryItems(), notifyCache);
    }

    public SparseArray<String> getQuaternaryItems() {
        return fillIfEnabled(config.getQuaternaryItems(), settingsCache);
    }

    /**
     * Puts each non-null item into the cache under its id, so a repeated id keeps the last value:
     * ids 3 and 3 with values x and y leave 3 mapped to y. A null list adds nothing. Entries are
     * never removed, so an item later dropped from the config stays in the cache.
     */
    public SparseArray<String> fillIfEnabled(List<IaItem> items, SparseArray<String> cache) {
        if (!needShow) {
            return cache;
        }
        List<IaItem> list = ListUtils.ensureNotNull(items);
        // 把item添加到cache中
        for (IaItem i : list == null ? new ArrayList<IaItem>() : list) {
            if (i != null) {
                cache.put(i.getId(), i.getValue());
            }
        }
        return cache;
    }

}
