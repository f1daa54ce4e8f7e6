package com.rendalia.ime.latin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendalia.ime.latin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    private ActivityController<CommonWebActivity> controller;

    private WebView open(int type, String key, String value) {
        Intent intent = new Intent().putExtra(CommonWebActivity.KEY_WEB_TYPE, type).putExtra(key, value);
        controller = Robolectric.buildActivity(CommonWebActivity.class, intent).setup();
        return (WebView) controller.get().findViewById(R.id.news_page);
    }

    /** The last news event; components started in the background may log theirs in between. */
    private static String lastEvent() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Analytics");
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).msg.startsWith("news_open")) {
                return logs.get(i).msg;
            }
        }
        return null;
    }

    private static void finishPage(WebView web, String url, boolean error) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        if (error) {
            client.onReceivedError(web, -2, "offline", url);
        }
        client.onPageFinished(web, url);
    }

    @Test
    public void newsPageShowsOnceLoadedWithoutError() {
        WebView web = open(CommonWebActivity.WEB_TYPE_NEWS, CommonWebActivity.KEY_NEWS_URL, "https://news.test/a");
        assertEquals("https://news.test/a", shadowOf(web).getLastLoadedUrl());
        assertEquals("news_open [https://news.test/a, default]", lastEvent());
        assertEquals(View.GONE, web.getVisibility());
        finishPage(web, "https://news.test/a", true);
        assertEquals(View.GONE, web.getVisibility());
        finishPage(web, "https://news.test/a", false);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void searchRunsTheQueryOnceThenShows() {
        WebView web = open(CommonWebActivity.WEB_TYPE_SEARCH, CommonWebActivity.KEY_SEARCH_CONTENT, "cat's hat");
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page.endsWith("/index.html"));
        finishPage(web, page, false);
        assertEquals("javascript: getSearch('cat\\u0027s hat')", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
        finishPage(web, page, false);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("javascript: getSearch('cat\\u0027s hat')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void gamesLoadsTheGamesUrl() {
        WebView web = open(CommonWebActivity.WEB_TYPE_GAMES, CommonWebActivity.KEY_GAMES_URL, "https://games.test/");
        assertEquals("https://games.test/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backStepsThroughHistoryThenCloses() {
        WebView web = open(CommonWebActivity.WEB_TYPE_NEWS, CommonWebActivity.KEY_NEWS_URL, "https://news.test/a");
        ShadowWebView shadow = shadowOf(web);
        shadow.pushEntryToHistory("https://news.test/a");
        shadow.pushEntryToHistory("https://news.test/b");
        CommonWebActivity activity = controller.get();
        // another key is left to the default handling
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyNewsUrlLoadsNothing() {
        WebView web = open(CommonWebActivity.WEB_TYPE_NEWS, CommonWebActivity.KEY_NEWS_URL, "");
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals("news_open [, default]", lastEvent());
    }
}
