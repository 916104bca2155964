/*
 * Builds the market's main screen from the MarketObject passed in the Intent. It colours the
 * status bar and tab bar with the accent colour, sets up the toolbar and search item, prepares the
 * shared session lists and adds one tab per TABS entry. Selecting a tab clears the fragment back
 * stack and opens the fragment named after the tab's tag, while replaceTabFragment pushes further
 * fragments on top of it.
 */
package com.elroZo;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.biz.dataManagement.MarketObject;
import com.models.marketManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * The market's main screen: a toolbar with search and a tab bar whose tabs are the market
 * fragments (Featured, Category, Deals, NearMe, Account), shown in mainLayout.
 */
public class MainMarket extends MarketActivityExtend implements TabLayout.OnTabSelectedListener {

    /**
     * TABS and TAB_LABELS are parallel arrays, where index i gives both the tag that names the
     * fragment and the label shown, so they must keep the same length and order.
     */
    private static final String[] TABS = {"Featured", "Category", "Deals", "NearMe", "Account"};
    private static final int[] TAB_LABELS = {R.string.menu_label_124, R.string.menu_label_141, R.string.menu_label_127, R.string.menu_label_126, R.string.account};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.market_main);
        // The caller must put a MarketObject under "market_data", because the calls below use it
        // directly.
        marketData = (MarketObject) getIntent().getSerializableExtra("market_data");

        // marketData must be set before super.onCreate, which tints the popup with its accent color.
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from Lollipop, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(marketData.getAccentColor()));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The action bar's own title is hidden, and the market title is passed to fillToolbar
            // instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        fillToolbar(marketData.getTitle());

        // The filter button belongs to the near me tab, which shows it while it is resumed.
        findViewById(R.id.fab).setVisibility(View.GONE);

        // Installed apps are kept in the "Favorites" session list and opened apps in "OpenedApps";
        // both are read and extended by the market screens.
        appHelpers.setArraySession("Favorites", marketManager.getFavoritesArray());
        // OpenedApps is only created when it is absent, so apps recorded earlier survive a
        // recreate, while Favorites is reloaded every time.
        if (appHelpers.getArraySession("OpenedApps") == null) {
            appHelpers.setArraySession("OpenedApps", new ArrayList<String>());
        }

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
        tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.white));
        tabs.setTabTextColors(appHelpers.transColor("#FFFFFF", "99"), ContextCompat.getColor(this, R.color.white));
        for (int i = 0; i < TABS.length; i++) {
            // Only the first tab is added as selected. Its tag is the TABS name that openTab turns
            // into a fragment name, so "Deals" becomes Deals_Fragment.
            tabs.addTab(tabs.newTab().setText(TAB_LABELS[i]).setTag(TABS[i]), i == 0);
        }
        // Attached after the tabs are added, so selecting the first tab fires no callback, and the
        // first fragment has to be opened explicitly below.
        tabs.addOnTabSelectedListener(this);

        // On a recreate the fragment manager restores the shown fragment itself, so opening the
        // first tab again would add a second one.
        if (savedInstanceState == null) {
            openTab(TABS[0]);
        }
    }

    /**
     * Shows a tab's fragment, dropping whatever was stacked on the previous tab.
     */
    private void openTab(String tab) {
        // Pops every stacked entry at once, so a tab switch always starts from that tab's root and
        // Back never walks into another tab's screens.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        openFragment(String.format("%s_Fragment", tab), false);
    }

    /**
     * Replaces the current tab's screen with another market fragment, e.g. "SubCategory" opens
     * SubCategory_Fragment with data as its arguments. Back returns to the tab.
     */
    public void replaceTabFragment(String tab, Bundle data) {
        openFragment(String.format("%s_Fragment", tab), true, data);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tag set in onCreate picks the fragment, not the label text, so translated labels do
        // not change which fragment opens.
        openTab((String) tab.getTag());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting reopens the tab from its root, which drops any screens that
        // replaceTabFragment put on top of it.
        openTab((String) tab.getTag());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.admin_search, menu);
        mSearch = menu.findItem(R.id.adminSearch);
        setIconColor(mSearch, R.color.market_accent_text_color);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.adminSearch) {
            openSearchIntent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open popup takes the first Back press, and only when none is open does Back reach the
        // base handling.
        if (popupOpen) {
            closePopUp();
        } else {
            super.onBackPressed();
        }
    }
}
