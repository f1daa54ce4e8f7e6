/*
 * Robolectric tests of ContentIndexCache against a local ImeServer that serves a temporary copy of
 * lists.json. The default locale is US unless a test changes it. cache() waits for the singleton's
 * first page. fetch asks for one page through a callback and waits up to 10 s for onEmpty or
 * onLoaded, reducing the items to their keys. Each page covers two days, so page n covers days 2n
 * and 2n+1 back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ImeServer;

/**
 * The day-based content list against the server stand-in, which serves stubs/server/data/lists.json
 * (US: today happy, love; yesterday party; two days back sleepy. DE: today party).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentIndexCacheTest {
    private static Path lists;
    private static ImeServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // The locale is set before the cache first loads, so its first requests use the US
        // country.
        Locale.setDefault(Locale.US);
        // A temporary copy lets serverErrorAnswersEmpty overwrite lists.json without touching the
        // stub data.
        File data = Files.createTempDirectory("server").toFile();
        lists = data.toPath().resolve("lists.json");
        Files.copy(Paths.get("stubs/server/data/lists.json"), lists);
        server = new ImeServer(data, 0).start();
        // The app's server setting has to point here before ContentIndexCache makes its first
        // request.
        System.setProperty(ImeServiceApi.SERVER_SETTING, server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The cache, once its prefetch at class load has filled the lists. */
    private static ContentIndexCache cache() throws InterruptedException {
        ContentIndexCache cache = ContentIndexCache.getInstance();
        // Polls at most 100 times at 100 ms, about 10 s, and returns the cache even if it is still
        // empty, so the assertions fail instead of hanging.
        for (int i = 0; i < 100 && cache.getCounts().isEmpty(); i++) {
            Thread.sleep(100);
        }
        return cache;
    }

    private static Object fetch(int page) throws InterruptedException {
        // The queue carries the callback's result across threads; poll returns null after 10 s if
        // neither callback fired.
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        cache().fetchData(page, new ContentIndexCache.ResultCallback() {
            @Override
            public void onEmpty() {
                result.add("empty");
            }

            @Override
            public void onLoaded(List<ListItem> items) {
                List<String> keys = new ArrayList<>();
                for (ListItem item : items) {
                    keys.add(item.getKey());
                }
                result.add(keys);
            }
        });
        return result.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void prefetchFillsTheListsWithTheFirstPage() throws Exception {
        ContentIndexCache cache = cache();
        // Page 0 is today (happy, love) and yesterday (party); counts holds one entry per loaded
        // page, here 3 items.
        assertEquals(Arrays.asList("happy", "love", "party"), cache.getKeys());
        assertEquals(Arrays.asList("Happy", "Love", "Party"), cache.getLabels());
        // Index 1 is love; thumb URLs are the server URL plus /files/thumbs/ and the key.
        assertEquals(server.getUrl() + "/files/thumbs/love.png", cache.getThumbs().get(1));
        assertEquals(Arrays.asList(3), cache.getCounts());
    }

    @Test
    public void pageHoldsItsTwoDaysInOrder() throws Exception {
        assertEquals(Arrays.asList("happy", "love", "party"), fetch(0));
        // Page 1 is two and three days back; only the first of them has data.
        assertEquals(Arrays.asList("sleepy"), fetch(1));
    }

    @Test
    public void listFollowsTheDeviceCountry() throws Exception {
        cache();
        Locale.setDefault(Locale.GERMANY);
        try {
            // With the German locale the request asks for the DE list, whose only entry today is
            // party.
            assertEquals(Arrays.asList("party"), fetch(0));
            // Arabic writes the request's date in its own digits unless told otherwise.
            Locale.setDefault(new Locale("ar", "US"));
            assertEquals(Arrays.asList("happy", "love", "party"), fetch(0));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void aListBeingReadIsNotChangedByTheNextPage() throws Exception {
        // The private constructor makes a separate instance, so calling prefetch(1) here leaves
        // the singleton other tests use unchanged.
        Constructor<ContentIndexCache> create = ContentIndexCache.class.getDeclaredConstructor();
        create.setAccessible(true);
        ContentIndexCache cache = create.newInstance();
        for (int i = 0; i < 100 && cache.getCounts().isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The iterator is taken and advanced once before page 1 loads; the test requires it to go
        // on with love, while getKeys afterwards lists all four keys.
        Iterator<String> reading = cache.getKeys().iterator();
        reading.next();
        cache.prefetch(1);
        // Waits until counts holds two entries, one for each loaded page.
        for (int i = 0; i < 100 && cache.getCounts().size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals("love", reading.next());
        assertEquals(Arrays.asList("happy", "love", "party", "sleepy"), cache.getKeys());
    }

    @Test
    public void dayWithoutDataAnswersEmpty() throws Exception {
        // Page 2 covers four and five days back, which have no data, so onEmpty is called.
        assertEquals("empty", fetch(2));
    }

    @Test
    public void serverErrorAnswersEmpty() throws Exception {
        // The good bytes are saved, and cache() runs first so the prefetch has finished on valid
        // data; finally restores the file for later tests.
        byte[] good = Files.readAllBytes(lists);
        cache();
        Files.write(lists, "[".getBytes());
        try {
            assertEquals("empty", fetch(0));
        } finally {
            Files.write(lists, good);
        }
    }

    @Test
    public void loadNamesTakesTheKeysOfToday() throws Exception {
        ContentIndexCache cache = cache();
        cache.loadNames();
        // loadNames works in the background; getNames stays null until it finishes and is polled
        // for at most about 10 s.
        for (int i = 0; i < 100 && cache.getNames() == null; i++) {
            Thread.sleep(100);
        }
        // Only today's keys are taken, not yesterday's party.
        assertEquals(Arrays.asList("happy", "love"), cache.getNames());
    }
}
