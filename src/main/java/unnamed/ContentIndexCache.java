/*
 * Loads dated item lists from the remote service on background threads and keeps them in memory in
 * a single shared instance. Creating that instance fetches page 0 straight away. The collector
 * appends each page's items to parallel key, label, thumb and tag lists, plus one count per page.
 * Each request carries the device id, a GMT date and the upper-cased locale country. loadNames
 * separately fetches only today's list into the volatile names field and posts an empty message to
 * the handler when done, while readers get copies of the lists under the lock the collector holds.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.rendalia.ime.MainApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * List缓存层
 */

public class ContentIndexCache {
    /**
     * Created eagerly when the class is initialized, so the constructor's prefetch starts as soon
     * as the class is first used.
     */
    private static ContentIndexCache instance = new ContentIndexCache();
    private ArrayList<String> keys = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    private ArrayList<String> thumbs = new ArrayList<>();
    private ArrayList<String> tags = new ArrayList<>();
    private ArrayList<Integer> counts = new ArrayList<>();
    /**
     * Volatile because loadNames replaces it from a worker thread; it stays null until a loadNames
     * call succeeds.
     */
    private volatile ArrayList<String> names;


    private HashMap<Integer, Integer> indexMap = new HashMap<>();
    /**
     * Bound to the looper of whichever thread initializes this class; loadNames posts to it from
     * worker threads.
     */
    private Handler handler = new Handler(Looper.myLooper());

    private ContentIndexCache() {
        prefetch(0);
    }

    public static ContentIndexCache getInstance() {
        return instance;

    }

    public String getCountry() {
        // Upper-cased under Locale.US so the result does not depend on the default locale's case
        // rules.
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    public String getDateString(int offset) {
        String datePattern = "yyyyMMdd";
        // The offset counts whole days back from now: offset 0 is today and offset 3 is three days
        // earlier. Formatting in GMT means the date can differ from the device's local date near
        // midnight.
        long millis = System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS * offset);

        SimpleDateFormat formatter = new SimpleDateFormat(datePattern, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(millis);
    }


    /**
     * Runs on a worker thread. Each non-empty page appends its items to the parallel lists and
     * adds one entry to counts holding that page's item count, so the counts add up to the size of
     * keys. A page appends under the cache's lock, which the getters also hold.
     */
    private ResultCallback collector = new ResultCallback() {
        @Override
        public void onEmpty() {
        }

        @Override
        public void onLoaded(List<ListItem> items) {
            synchronized (ContentIndexCache.this) {
                for (ListItem item : items) {
                    keys.add(item.getKey());
                    labels.add(item.getLabel());
                    thumbs.add(item.getThumb());
                    tags.add(item.getKey());
                }
                // One count per delivered page, e.g. pages of 12 and 7 items give counts [12, 7]
                // alongside 19 keys.
                counts.add(items.size());
            }
        }
    };


    public interface ResultCallback {
        void onEmpty();

        void onLoaded(List<ListItem> items);
    }

    /**
     * Results go to the shared collector, so prefetching a page appends to the cached lists and
     * does not hand them back to the caller.
     */
    public void prefetch(int page) {
        fetchData(page, collector);
    }

    // each page covers two consecutive days
    public void fetchData(final int page, final ResultCallback cb) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Page n asks for day offsets 2n and 2n+1, so page 0 is today and yesterday,
                    // and page 1 is two and three days back.
                    final ListResponse firstDay = ImeServiceApi.getService().send(
                            new ListRequest(getDeviceId(), getDateString(page * 2), getCountry()));

                    final ListResponse secondDay = ImeServiceApi.getService().send(
                            new ListRequest(getDeviceId(), getDateString(page * 2 + 1), getCountry()));
                    // Only the first day's status decides whether anything is delivered; when it
                    // is not success, neither callback method runs. The second day's items are
                    // merged whenever present, whatever its status.
                    if (firstDay.getStatus() == ResponseStatus.SUCCESS.getCode()) {

                        Analytics.events.onEvent();
                        // A missing first-day list ends the page as empty, even if the second day
                        // has items.
                        if (firstDay.getData() == null || firstDay.getData().getItems() == null) {
                            cb.onEmpty();
                            return;
                        }
                        List<ListItem> items = new ArrayList<>();
                        items.addAll(firstDay.getData().getItems());
                        if (secondDay.getData() != null && secondDay.getData().getItems() != null) {
                            items.addAll(secondDay.getData().getItems());
                        }
                        if (items.size() != 0) {
                            cb.onLoaded(items);
                        } else {
                            cb.onEmpty();
                        }
                    }
                } catch (Exception e) {
                    // Network and parsing failures reach the callback as onEmpty, so callers
                    // cannot tell a failure from a day with no data.
                    cb.onEmpty();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same flow as fetchData, but with only the request for day offset 0 and no second day to
     * merge.
     */
    public void fetchFirstPage(final ResultCallback cb) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    final ListResponse response = ImeServiceApi.getService().send(
                            new ListRequest(getDeviceId(), getDateString(0), getCountry()));
                    if (response.getStatus() == ResponseStatus.SUCCESS.getCode()) {
                        Analytics.events.onEvent();
                        if (response.getData() == null || response.getData().getItems() == null) {
                            cb.onEmpty();
                            return;
                        }
                        List<ListItem> items = new ArrayList<>();
                        items.addAll(response.getData().getItems());
                        if (items.size() != 0) {
                            cb.onLoaded(items);
                        } else {
                            cb.onEmpty();
                        }
                    }
                } catch (Exception e) {
                    cb.onEmpty();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public String getDeviceId() {
        return DeviceInfo.getDeviceId(MainApp.getInstance());
    }

    /**
     * These getters return copies of the lists the background fetches keep appending to.
     */
    public synchronized ArrayList<String> getLabels() {
        return new ArrayList<>(labels);
    }

    public synchronized ArrayList<String> getKeys() {
        return new ArrayList<>(keys);
    }

    public synchronized ArrayList<String> getThumbs() {
        return new ArrayList<>(thumbs);
    }

    public synchronized ArrayList<String> getTags() {
        return new ArrayList<>(tags);
    }

    public synchronized ArrayList<Integer> getCounts() {
        return new ArrayList<>(counts);
    }

    /**
     * Returns the shared list itself, not a copy, and null until loadNames has succeeded.
     */
    public ArrayList<String> getNames() {
        return names;
    }

    /**
     * Returned directly, with no copy or lock, unlike the list getters above.
     */
    public HashMap<Integer, Integer> getIndexMap() {
        return indexMap;
    }

    public void loadNames() {
        ContentIndexCache.getInstance().fetchFirstPage(new ResultCallback() {
            @Override
            public void onEmpty() {
                // Empty and loaded outcomes post the same message, so a receiver cannot tell them
                // apart from the message alone.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onLoaded(List<ListItem> items) {
                ArrayList<String> ns = new ArrayList<>();
                for (ListItem item : items) {
                    // Only keys are kept as names; the labels and thumbs of this response are
                    // dropped.
                    ns.add(item.getKey());
                }
                // A fresh list is published in one assignment, so readers see either the old list
                // or the complete new one.
                names = ns;
                handler.sendEmptyMessage(0);
            }
        });
    }
}
