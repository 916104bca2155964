/*
 * Reads the app, market and optional sub-category from the launch extras before the base activity
 * starts, colors the status bar with the market accent, and sets up a toolbar with an up arrow and
 * the given label. The named fragment is opened only on first creation, with the extras as its
 * arguments. Back, from the key or the up arrow, first closes an open popup, then an open
 * sub-category search field, and only then leaves the activity.
 */
package com.elroZo;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.talnonor.R;

/**
 * Hosts one market fragment, named by the "fragment" extra (a class in com.elroZo), under a
 * toolbar titled with the "label" extra. The extras are also the fragment's arguments.
 */
public class MarketSimple extends MarketActivityExtend {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The launch intent must carry extras; a null bundle would fail on the reads that follow.
        setContentView(R.layout.market_simple);
        Bundle extras = getIntent().getExtras();
        appData = (MarketBizObject) extras.getSerializable("app_data");
        marketData = (MarketObject) extras.getSerializable("market_data");
        subCategory = (CategoryObject) extras.getSerializable("subCategory");

        // marketData must be set before super.onCreate, which tints the popup with its accent color.
        super.onCreate(savedInstanceState);

        // Translucency is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added because
        // setStatusBarColor only takes effect with that flag set; below Lollipop the default
        // status bar stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(marketData.getAccentColor()));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        fillToolbar(extras.getString("label"));

        // On recreation the fragment manager restores the fragment it already holds, so opening it
        // again would add a second copy.
        if (savedInstanceState == null) {
            openFragment(extras.getString("fragment"), false, extras);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it closes a popup or search field just
            // as the back key does.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (popupOpen) {
            closePopUp();
            return;
        }

        // In a sub-category search an open search field is closed first, giving the title back.
        Search_Fragment search = (Search_Fragment) getSupportFragmentManager().findFragmentByTag("Search_Fragment");
        // The search screen is found by its tag, so it must have been added as "Search_Fragment";
        // each null check covers a piece that may not exist yet, such as a search view never
        // created.
        if (search != null && subCategory != null && search.searchView != null && search.searchView.getVisibility() == View.VISIBLE) {
            search.closeSearchView(true);
            if (search.mSearch != null) {
                search.mSearch.setVisible(true);
            }
            findViewById(R.id.simpleTitle).setVisibility(View.VISIBLE);
            return;
        }
        // Nothing was open, so the default back handling runs.
        super.onBackPressed();
    }
}
