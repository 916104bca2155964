/*
 * Runs a market search screen that shows either the user's recently opened apps (when the host
 * activity has no subcategory) or pages of results from a remote search API in a RecyclerView. A
 * submitted query goes to filterList as request type 8, which clears the list and starts a
 * request. The reply comes back in getJSON, which parses it and rebuilds the adapter through
 * fillApps. Scrolling calls onLoadMore, which appends a null placeholder and asks for type 9
 * starting at the count held in apps. fillListLoadMore then swaps the placeholder for the new
 * page, while historyMode blocks paging whenever history is shown.
 */
package com.elroZo;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.models.marketManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Search_Fragment extends  MarketFragmentExtend implements apiClass.OnJsonComplete {

    /**
     * Null until fillApps first finds a non-empty list and builds an adapter.
     */
    @Nullable
    MarketSearchAdapter adapter;
    public EditText searchTextView;
    public MenuItem mSearch;
    public SearchView searchView;
    /**
     * Replaced rather than edited by history clones and parsed replies, so each replacement needs
     * fillApps to build a new adapter over the new list.
     */
    ArrayList<MarketBizObject> appsArray = new ArrayList<>();
    /**
     * Apps the user opened, newest first and capped at 15 by the click handler; loaded from the
     * "searchHistory" session entry in onCreateView.
     */
    ArrayList<MarketBizObject> historyList = new ArrayList<>();
    /**
     * Reused by load-more requests so later pages match the submitted query; reset to "" when the
     * search is closed.
     */
    private String lastQuery = "";
    /**
     * Stays 0 unless the activity has a subcategory, whose id is then sent with every request.
     */
    private int lastSubCategory = 0;
    /**
     * While true, onLoadMore does nothing; set false once a type 8 reply is shown and true again
     * when the close button returns to history.
     */
    private boolean historyMode = true;
    /**
     * Number of rows loaded so far, used as the next startFrom offset; after a first page of 10
     * rows, the next request uses startFrom=10.
     */
    private int apps  ;
    public Search_Fragment() {


            }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.market_search_frame, container, false);

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        ((MarketSimple) getActivity()).setSupportActionBar(toolbar);

        if(((MarketSimple) getActivity()).getSupportActionBar() != null)
            ((MarketSimple) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The search view and its text field live in the activity layout, not in mainLayout.
        searchView = (SearchView) getActivity().findViewById(R.id.searchView);
        searchTextView = (EditText) getActivity().findViewById(R.id.search_src_text);
        searchTextView.setTextColor(Color.WHITE);
        searchView.setQueryHint(getResources().getString(R.string.menu_label_80));
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(ContextCompat.getColor(getContext(),R.color.market_gray_color));
        // the hint icon has no public setter, so it is tinted via reflection
        try {
            Field field = SearchView.class.getDeclaredField("mSearchHintIcon");
            field.setAccessible(true);
            Drawable mSearchHintIcon = (Drawable) field.get(searchView);
            mSearchHintIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(),R.color.market_gray_color), PorterDuff.Mode.MULTIPLY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                    // Offset 0 and type 8 start a fresh search; lastQuery is kept so later pages
                    // repeat it.
                    filterList(query,lastSubCategory,0,8);
                    lastQuery = query;
                    searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // No live filtering: results change only on submit.
                return true;
            }
        });
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        appHelpers.changePngColor(closeButton,ContextCompat.getColor(getContext(),R.color.white));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTextView.setText("");
                lastQuery = "";
                searchView.setIconified(true);
                searchView.setVisibility(View.GONE);
                mSearch.setVisible(true);
                getActivity().findViewById(R.id.simpleTitle).setVisibility(View.VISIBLE);

                // Only the plain search screen falls back to history; with a subcategory the
                // current results stay on screen.
                if (((MarketActivityExtend) getActivity()).subCategory == null)
                {
                    // A clone is needed because a type 8 search calls appsArray.clear(), which
                    // would otherwise wipe the saved history list too.
                    appsArray = (ArrayList<MarketBizObject>) historyList.clone();
                    // Reset first because fillApps adds the list size to apps.
                    apps = 0;
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                    historyMode = true;
                    if(historyList.size() > 0)
                    {
                        mainLayout.findViewById(R.id.appsList).setVisibility(View.VISIBLE);
                        mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.GONE);
                        fillApps();

                    }
                    else
                    {
                        mainLayout.findViewById(R.id.appsList).setVisibility(View.GONE);
                        ((TextView) mainLayout.findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_267));
                        mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        if (((MarketActivityExtend) getActivity()).subCategory == null) {
            // Opens and focuses the search field 500 ms later, and only when no subcategory is
            // set.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchView.setVisibility(View.VISIBLE);
                    searchView.setIconified(false);
                    searchView.requestFocus();
                }
            }, 500);
        }

        Object historyObject = appHelpers.getArraySession("searchHistory");
        // Unchecked cast; without a stored entry the empty list from the field initializer is
        // kept.
        if(historyObject != null)
            historyList = (ArrayList<MarketBizObject>) historyObject;

        if (((MarketActivityExtend) getActivity()).subCategory == null)
        {
            if(historyList.size() > 0)
            {
                appsArray = (ArrayList<MarketBizObject>) historyList.clone();
                fillApps();
            }
            else
            {
                mainLayout.findViewById(R.id.appsList).setVisibility(View.GONE);
                ((TextView) mainLayout.findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_267));
                mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
            }

        }
        else
        {
            // With a subcategory, all of its apps are requested at once with an empty query.
            lastSubCategory = ((MarketActivityExtend) getActivity()).subCategory.getId();
            filterList("",lastSubCategory,0,8);
        }
        return mainLayout;
    }

    private void fillApps()
    {
        RecyclerView appsList = (RecyclerView) mainLayout.findViewById(R.id.appsList);
        // Builds a new adapter on every call; an empty list shows the menu_label_49 message
        // instead.
        if (appsArray.size() > 0 )
        {
            apps += appsArray.size();
            adapter = new MarketSearchAdapter(getActivity(), appsArray, R.layout.market_search_layout, new MarketSearchAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(MarketBizObject item, int position,String source) {
                    // keep at most 15 entries in the search history, newest first
                    if(!historyList.contains(item)){
                        historyList.add(0,item);
                        if(historyList.size() > 15)
                            historyList.remove(historyList.size() - 1);
                        appHelpers.setArraySession("searchHistory",historyList);
                    }
                    // The app is opened even when it was already in history, in which case its
                    // position in the list is unchanged.
                    openAppInfo(item);
                }
            }, new MarketSearchAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(MarketBizObject item) {

                }
            },appsList, new MarketSearchAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if(appsArray.size() > 0 && !historyMode )
                    {
                        // null entry acts as the loading placeholder
                        appsArray.add(null);
                        // The offset is the count of real rows, not counting the placeholder just
                        // added.
                        filterList(lastQuery,lastSubCategory,apps,9);
                    }
                }

            });
            // Passes the activity's marketData to the adapter.
            adapter.marketData = ((MarketActivityExtend) getActivity()).marketData;
            appsList.setLayoutManager(new LinearLayoutManager(getContext()));
            appsList.setAdapter(adapter);
            appsList.setVisibility(View.VISIBLE);
            mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.GONE);
        }
        else
        {
            mainLayout.findViewById(R.id.appsList).setVisibility(View.GONE);
            ((TextView) mainLayout.findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_49));
            mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
        }
    }
    private void fillListLoadMore(ArrayList<MarketBizObject> marketBizArray)
    {
        // Drops the last row, expected to be the null placeholder from onLoadMore; with 10 rows
        // plus the placeholder, index 10 is removed and reported.
        if(appsArray.size() > 0 ){
            appsArray.remove(appsArray.size() - 1);
            adapter.notifyItemRemoved(appsArray.size());
        }
        if(marketBizArray != null){
            for (MarketBizObject item : marketBizArray) {
                // Each appended row raises the offset, so after a page of 10 more rows apps goes
                // from 10 to 20.
                apps ++;
                appsArray.add(item);
            }
            adapter.notifyDataSetChanged();
            // Clearing isLoading lets the adapter ask for the next page again.
            adapter.isLoading = false;
        }
    }
    // type 8 starts a new search, type 9 loads the next page
    private void filterList( String query,int subCategory,int startFrom,int type) {

        // Offline, no request is made and showNoInternet is shown instead.
        if(appHelpers.isOnline(getActivity())){
            if(type == 8)
            {
                // A new search empties the rows and the offset before the loading indicator
                // appears.
                appsArray.clear();
                apps = 0;
                if(adapter != null)
                    adapter.notifyDataSetChanged();
                ((MarketActivityExtend) getActivity()).showLoading();
            }

            // The query is encoded as URL text. startFrom is the paging offset.
            String api = String.format("%s/api/app_market.php?action=%s&qs=%s&subCatId=%s&startFrom=%s",appHelpers.getSession("talnonorUrl", getActivity()),"search",android.net.Uri.encode(query),subCategory,startFrom);
            // The type is passed as the request code, so getJSON can tell a new search from a next
            // page.
            new apiClass(type, this, getActivity()).execute(api,null);
        }
        else
        {
            showNoInternet(false);
        }
    }



        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
            inflater.inflate(R.menu.admin_search, menu);
            mSearch = menu.findItem(R.id.adminSearch);
            // Hidden on the plain search screen because the search view opens by itself there.
            if (((MarketActivityExtend) getActivity()).subCategory == null)
                mSearch.setVisible(false);
            ((MarketSimple)getActivity()).setIconColor(mSearch ,R.color.market_accent_text_color);

            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // Opens the search view and hides the menu item and title; the close button reverses
            // this.
            if (id == R.id.adminSearch)
            {
                searchView.setVisibility(View.VISIBLE);
                searchView.setIconified(false);
                searchView.requestFocus();
                mSearch.setVisible(false);
                getActivity().findViewById(R.id.simpleTitle).setVisibility(View.GONE);
            }
            return super.onOptionsItemSelected(item);
        }
        public void closeSearchView(boolean withBackBtn)
        {
            // With text present and no back button, only the text is cleared; a later call on
            // empty text collapses and hides the view.
            if(searchTextView.getText().toString().isEmpty() || withBackBtn) {
                searchTextView.setText("");
                lastQuery = "";
                searchView.setIconified(true);
                searchView.setVisibility(View.GONE);
            }
            else {
                searchTextView.setText("");
                lastQuery = "";
            }
        }
        @Override
        public void getJSON(int requestCode, String json) {
            // A type 8 reply replaces the list and leaves history mode; on a parse error the list
            // stays cleared and only the error is logged.
            if(requestCode == 8)
            {
                try {
                    appsArray = marketManager.getAppsArray(new JSONArray(json));
                    historyMode = false;
                    fillApps();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whether or not parsing succeeded.
                super.getJSON(requestCode, json);
            }
            // A type 9 reply appends its page to the rows already shown.
            if(requestCode == 9)
            {
                try {
                    ArrayList<MarketBizObject> marketBizArray = marketManager.getAppsArray(new JSONArray(json));
                    fillListLoadMore(marketBizArray);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.getJSON(requestCode, json);
            }

        }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
