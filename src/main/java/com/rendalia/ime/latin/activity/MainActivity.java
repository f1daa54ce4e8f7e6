/*
 * Hosts the skins and stickers pages under a TabLayout. Selecting a tab replaces the content area
 * with a fresh fragment for that page. The requested tab comes from the "tab" extra, both at
 * creation and when an existing screen is reopened through onNewIntent.
 */
package com.rendalia.ime.latin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.fragment.SkinFragment;
import com.rendalia.ime.latin.fragment.StickerFragment;

/**
 * The main screen: a tab host with the skins (0) and stickers (1) tabs.
 */
public class MainActivity extends AppCompatActivity {
    public static final String EXTRA_TAB = "tab";
    private TabLayout tabs;

    /**
     * Opens the main screen on the tab; the context may be the application.
     */
    public static void launch(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        // NEW_TASK lets the application context start the activity. CLEAR_TOP with SINGLE_TOP
        // brings back an existing MainActivity, which then gets onNewIntent and switches tab.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = (TabLayout) findViewById(R.id.main_tabs);
        // The listener is added before the tabs on purpose: TabLayout selects the first tab it is
        // given, which fires onTabSelected and shows the skins page.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabs.addTab(tabs.newTab().setText(R.string.tab_skins));
        tabs.addTab(tabs.newTab().setText(R.string.tab_stickers));
        // If the extra asks for tab 0, that tab is already selected, so select() counts as a
        // reselect and the page is not built a second time.
        selectTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectTab(intent);
    }

    /**
     * Shows the tab's page: the skins tab holds SkinFragment, the stickers tab StickerFragment.
     */
    void showTab(int position) {
        // Each call builds a new fragment, even if that page is already showing. Positions other
        // than 0 and 1 change nothing.
        if (position == 0) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, SkinFragment.newInstance(new Bundle())).commit();
        } else if (position == 1) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, StickerFragment.newInstance(new Bundle())).commit();
        }
    }

    void selectTab(Intent intent) {
        // A missing extra means tab 0. An index with no tab gives null, and the current tab stays.
        TabLayout.Tab tab = tabs.getTabAt(intent.getIntExtra(EXTRA_TAB, 0));
        if (tab != null) {
            tab.select();
        }
    }
}
