/*
 * Shows a web page in one of three modes chosen by an intent extra: news, search or games.
 * `onCreate` sets up a WebView, which stays hidden until a page finishes, then reads the intent.
 * News and games load the URL they were given. Search loads a fixed page and, once it finishes,
 * sends it the query through a JavaScript call. `PageWebViewClient` tracks load errors and decides
 * when to show the view, while `ProgressChromeClient` drives the loading bar. Back walks the page
 * history, and stopping the activity finishes it.
 */
package com.rendalia.ime.latin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.StringUtils;

public class CommonWebActivity extends BaseActivity {

    /**
     * `KEY_WEB_TYPE` selects the mode, and the other keys carry its input. A missing type defaults
     * to news.
     */
    public static final String KEY_WEB_TYPE = "web_type";
    public static final int WEB_TYPE_NEWS = 0;
    public static final int WEB_TYPE_SEARCH = 1;
    public static final int WEB_TYPE_GAMES = 2;
    public static final String KEY_NEWS_URL = "news_url";
    public static final String KEY_SEARCH_CONTENT = "search_content";
    public static final String KEY_GAMES_URL = "games_url";
    private static final Logger logger = LoggerFactory.getLogger("NewsActivity");
    private ProgressBar progressBar;
    private WebView webView;
    private int webType;
    private String newsUrl;
    private String searchContent;
    private String gameUrl;
    /**
     * Ensures the query is sent to the search page only once per launch; it is set right before
     * the `getSearch` call.
     */
    private boolean searchLoaded;

    private void initViews() {
        webView = (WebView) findViewById(R.id.news_page);
        webView.getSettings().setJavaScriptEnabled(true);
        // One window: a link that targets a new window opens in this view.
        webView.getSettings().setSupportMultipleWindows(false);
        // `LOAD_DEFAULT` uses cached pages when they are valid and otherwise goes to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        // 默认不显示
        webView.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.news_loading);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            webType = intent.getIntExtra(KEY_WEB_TYPE, WEB_TYPE_NEWS);
            logger.debug("initData type : " + webType);
            switch (webType) {
                case WEB_TYPE_NEWS:
                    newsUrl = intent.getStringExtra(KEY_NEWS_URL);
                    logger.debug("mNewsUrl : " + newsUrl);
                    if (!StringUtils.isEmpty(newsUrl)) {
                        webView.loadUrl(newsUrl);
                    }
                    // The open is reported even when no URL was given and nothing was loaded.
                    Analytics.instance.reportNewsOpen(newsUrl, AppUtils.getChannel(this));
                    break;
                case WEB_TYPE_SEARCH:
                    searchContent = intent.getStringExtra(KEY_SEARCH_CONTENT);
                    searchLoaded = false;
                    // Only the search page loads here. The query is sent after the page finishes,
                    // in `onPageFinished`.
                    webView.loadUrl("http://search-api.example/index.html");
                    break;
                case WEB_TYPE_GAMES:
                    gameUrl = intent.getStringExtra(KEY_GAMES_URL);
                    logger.debug("mGameUrl : " + gameUrl);
                    if (!StringUtils.isEmpty(gameUrl)) {
                        webView.loadUrl(gameUrl);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        setFullScreen(false);

        this.initViews();
        this.initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history when there is any. In search mode, reaching the first
        // history entry finishes the activity. Back with no history finishes it as well. Any other
        // key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            webView.goBack();
            // In search mode, stepping back to the first page ends the activity instead of showing
            // the bare search page.
            if (webType == WEB_TYPE_SEARCH && !webView.canGoBack()) {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends the activity, so a later launch starts fresh from its intent.
        finish();
    }

    /**
     * Escapes text for use inside a single-quoted JavaScript string in a javascript: URL.
     */
    private static String escapeJs(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if ((ch < 128 && Character.isLetterOrDigit(ch)) || ch == ' ') {
                sb.append(ch);
            } else {
                sb.append(String.format("\\u%04x", (int) ch));
            }
        }
        return sb.toString();
    }

    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            logger.debug("progress : " + newProgress);
            // 大于95% 就当成加载完成吧
            if (newProgress >= 95 && progressBar != null) {
                progressBar.setVisibility(View.GONE);
            } else if (progressBar != null) {
                // Any progress below 95 shows the bar again, so a new navigation brings it back.
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    class PageWebViewClient extends WebViewClient {

        /**
         * Reset when a page starts and set on an error, so `onPageFinished` shows the view only
         * for a page that loaded without one.
         */
        private boolean loadFailed = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView follow links itself, inside this activity.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (loadFailed) {
                logger.debug("load url failed : " + url);
            } else {
                switch (webType) {
                    case WEB_TYPE_NEWS:
                    case WEB_TYPE_GAMES:
                        webView.setVisibility(View.VISIBLE);
                        break;
                    case WEB_TYPE_SEARCH:
                        // On the first finish with a non-empty query, the query is sent into the
                        // page and the view stays hidden. A later finish, or an empty query, shows
                        // the view.
                        if (!searchLoaded && !StringUtils.isEmpty(searchContent)) {
                            searchLoaded = true;
                            // `escapeJs` keeps the query inside the single-quoted argument.
                            webView.loadUrl(String.format("javascript: getSearch('%s')", escapeJs(searchContent)));
                        } else {
                            logger.debug("set visibile");
                            webView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                logger.debug("load url success : " + url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadFailed = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // This old callback signature is the one the client overrides. The flag it sets is
            // read in `onPageFinished`.
            loadFailed = true;
        }
    }
}
