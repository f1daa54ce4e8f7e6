package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loaded ads by key, several per key, each until its expiry time, oldest first.
 */
public class AdCache<K> {

    public static class CacheEntry {
        public final Ad ad;
        public final CompositeAdListener listener;
        final long expire;

        CacheEntry(Ad ad, CompositeAdListener listener, long expire) {
            this.ad = ad;
            this.listener = listener;
            this.expire = expire;
        }
    }

    public interface CacheListener {
        void onAdd(Object key, Ad ad, long expire);

        void onRemove(Object key, Ad ad);

        void onPurge(Object key, Ad ad, long expire);

        void onFetch(Object key, Ad ad);

        void onClear(Object key, Ad ad);
    }

    private final Map<K, List<CacheEntry>> entries = new HashMap<K, List<CacheEntry>>();
    private CacheListener listener;

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * The oldest unexpired ad of the key, left in the cache; null when there is none.
     */
    public synchronized CacheEntry get(K key) {
        List<CacheEntry> list = entries.get(key);
        long now = System.currentTimeMillis();
        if (list != null) {
            for (CacheEntry entry : list) {
                if (entry.expire > now) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Like get, but the ad leaves the cache.
     */
    public synchronized CacheEntry take(K key) {
        CacheEntry entry = get(key);
        if (entry != null) {
            entries.get(key).remove(entry);
            if (listener != null) {
                listener.onFetch(key, entry.ad);
            }
        }
        return entry;
    }

    public synchronized void put(K key, Ad ad, CompositeAdListener adListener, long expire) {
        List<CacheEntry> list = entries.get(key);
        if (list == null) {
            list = new ArrayList<CacheEntry>();
            entries.put(key, list);
        }
        list.add(new CacheEntry(ad, adListener, expire));
        if (listener != null) {
            listener.onAdd(key, ad, expire);
        }
    }

    /**
     * Takes the ad out of the cache wherever it is, destroying it if asked.
     */
    public synchronized void evict(Ad ad, boolean destroy) {
        for (Map.Entry<K, List<CacheEntry>> e : entries.entrySet()) {
            for (Iterator<CacheEntry> it = e.getValue().iterator(); it.hasNext(); ) {
                CacheEntry entry = it.next();
                if (entry.ad == ad) {
                    it.remove();
                    if (destroy) {
                        ad.destroy();
                    }
                    if (listener != null) {
                        listener.onRemove(e.getKey(), ad);
                    }
                }
            }
        }
    }

    /**
     * Drops and destroys the ads past their expiry time.
     */
    public synchronized void evictExpired() {
        long now = System.currentTimeMillis();
        for (Map.Entry<K, List<CacheEntry>> e : entries.entrySet()) {
            for (Iterator<CacheEntry> it = e.getValue().iterator(); it.hasNext(); ) {
                CacheEntry entry = it.next();
                if (entry.expire <= now) {
                    it.remove();
                    entry.ad.destroy();
                    if (listener != null) {
                        listener.onPurge(e.getKey(), entry.ad, entry.expire);
                    }
                }
            }
        }
    }

    /**
     * A copy of the keys, so the cache may change while they are walked.
     */
    public synchronized Iterable<K> keys() {
        return new ArrayList<K>(entries.keySet());
    }

    /**
     * Drops and destroys every ad of the key.
     */
    public synchronized void remove(K key) {
        List<CacheEntry> list = entries.remove(key);
        if (list != null) {
            for (CacheEntry entry : list) {
                entry.ad.destroy();
                if (listener != null) {
                    listener.onClear(key, entry.ad);
                }
            }
        }
    }

    public synchronized int count(K key) {
        List<CacheEntry> list = entries.get(key);
        return list != null ? list.size() : 0;
    }
}
