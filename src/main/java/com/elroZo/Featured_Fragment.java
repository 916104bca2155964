/*
 * Builds the market's featured screen from one API call. The screen has an editors' choice pager
 * with a page indicator, grids of top-ranked and top-rated businesses, and a grid of deals.
 * loadData starts the request, and getJSON parses the four arrays and calls the four fill methods;
 * when the arrays already exist from an earlier view, onCreateView refills straight from them.
 * Tapping a business opens its info page, while tapping a deal opens the business itself with the
 * deal's action attached. A disabled market also gets the not-active message.
 */
package com.elroZo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketDealObject;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.models.customerManager;
import com.models.marketManager;
import com.talnonor.R;
import com.viewpagerindicator.CirclePageIndicator;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class Featured_Fragment extends MarketFragmentExtend implements apiClass.OnJsonComplete, MarketPagerAdapter.OnItemClickListener {

    /**
     * Used by the pager; onCreateView sets the height to 90% of the screen width, so a width of
     * 1080 gives 972 pixels after intValue truncates.
     */
    LinearLayout.LayoutParams layoutParams;
    ArrayList<MarketBizObject> editorsChoisArray, topRankedArray, topRatedArray;
    ArrayList<MarketDealObject> dealsArray;
    FeaturedHorizontalAdapter topRankedAdapter, topRatedAdapter;
    DealsHorizontalAdapter dealsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.market_featured_frame, container, false);
        //get layout params of view s.t. we can change the height
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //set the height of the view pager to 90% of the screen width
        layoutParams.height = Double.valueOf(userData.screenWidth*0.9).intValue();
        //load data
        if (editorsChoisArray == null){
            // editorsChoisArray stays null until a response has been parsed, so a fresh fragment
            // fetches the data while a recreated view reuses the arrays kept in the fields.
            loadData();
        } else{
            fillEditorsChoice();
            fillTopRanked();
            fillTopRated();
            fillTopDeals();
        }
        //check if the market is active
        if (!((MarketActivityExtend)getActivity()).marketData.isActive()){
            //market is disabled, show message
            showNotActive(true);
        }
        return mainLayout;
    }

    private void fillEditorsChoice(){
        ViewPager pager = (ViewPager)mainLayout.findViewById(R.id.pager);
        // No margin between pages; clipChildren is turned off below so that pages may draw outside
        // their own bounds.
        pager.setPageMargin(0);
        pager.setAdapter(new MarketPagerAdapter(editorsChoisArray, R.layout.market_editors_ch_layout, this));
        //set the height/width of view pager
        pager.setLayoutParams(layoutParams);
        pager.setClipChildren(false);
        //Bind the title indicator to the adapter
        CirclePageIndicator titleIndicator = (CirclePageIndicator)mainLayout.findViewById(R.id.indicator);
        titleIndicator.setFillColor(Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
        titleIndicator.setPageColor(ContextCompat.getColor(getActivity(), R.color.market_dark_gray_color));
        titleIndicator.setStrokeColor(ContextCompat.getColor(getActivity(), R.color.market_dark_gray_color));
        // Bound last, after the colours are set, so the dots follow the pager's page count and
        // current page.
        titleIndicator.setViewPager(pager);

    }

    private void fillTopRanked(){
        // The name "market_ranked_layout" makes the adapter show the rank halved into stars,
        // whereas fillTopRated's "market_rated_layout" shows the user rating.
        topRankedAdapter = new FeaturedHorizontalAdapter(topRankedArray, "market_ranked_layout",
                ((MarketActivityExtend)getActivity()).marketData.getAccentColor());
        TwoWayGridView gridView = (TwoWayGridView) mainLayout.findViewById(R.id.gridviewTopRanked);
        gridView.setAdapter(topRankedAdapter);
        gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                // position indexes topRankedArray directly, because the adapter's getItem returns
                // only the position.
                openAppInfo(topRankedArray.get(position));
            }
        });
    }

    private void fillTopRated(){
        topRatedAdapter = new FeaturedHorizontalAdapter(topRatedArray, "market_rated_layout",
                ((MarketActivityExtend)getActivity()).marketData.getAccentColor());
        TwoWayGridView gridView = (TwoWayGridView) mainLayout.findViewById(R.id.gridviewTopRated);
        gridView.setAdapter(topRatedAdapter);
        gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                openAppInfo(topRatedArray.get(position));
            }
        });
    }

    private void fillTopDeals(){
        dealsAdapter = new DealsHorizontalAdapter(dealsArray, "market_deals_layout");
        TwoWayGridView gridView = (TwoWayGridView) mainLayout.findViewById(R.id.gridviewTopDeals);
        gridView.setAdapter(dealsAdapter);
        gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                // Deals open the business itself rather than an info page, so the network check
                // comes first.
                if (appHelpers.isOnline(getActivity())){
                    //track action
                    customerManager.registerGuestCustomer(String.valueOf(dealsArray.get(position).getBiz_id()), "", true);
                    //we will be opening the app in singleMode
                    MarketBizObject stripBizObj = new MarketBizObject();
                    stripBizObj.setBiz_id(dealsArray.get(position).getBiz_id());
                    stripBizObj.setBiz_short_name(dealsArray.get(position).getBiz_short_name());
                    stripBizObj.setBiz_icon(dealsArray.get(position).getBiz_icon());
                    stripBizObj.setMs_view_type(dealsArray.get(position).getMs_view_type());
                    stripBizObj.setBiz_layout(dealsArray.get(position).getBiz_layout());
                    //here we need to set the deal action and id of the deal that was selected
                    stripBizObj.setAction(String.format("open_%s", dealsArray.get(position).getDealType()));
                    stripBizObj.setAction_id(dealsArray.get(position).getDealId());
                    stripBizObj.setAction_title(dealsArray.get(position).getDealTitle());
                    stripBizObj.setAction_mod_id(dealsArray.get(position).getMod_id());
                    stripBizObj.setAction_deal_view(dealsArray.get(position).getDeal_view());
                    //show app loading
                    showAppLoading(stripBizObj);
                }
                else{
                    showNoInternet(false);
                }
            }
        });
    }

    private void loadData() {
        if (appHelpers.isOnline(getActivity())) {
            //load the featured data
            ((MarketActivityExtend)getActivity()).showLoading();
            // Request id 1 is the value getJSON checks to recognise this response.
            int what_api = 1;
            String path = String.format("%s/api/app_market.php?action=%s",
                    appHelpers.getSession("talnonorUrl", getActivity()), "getMarketFeatured");
            apiClass callApi = new apiClass(what_api, this, getActivity());
            callApi.execute(path, null);

        } else {
            showNoInternet(true);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void getJSON(int what_api, String json_response) {
        // The response can arrive after the fragment has left its activity; in that case nothing
        // is filled.
        if (getActivity() == null) {
            return;
        }
        if (what_api == 1) {
            try {
                // The four keys are read in order. A missing key or malformed JSON jumps to the
                // catch and skips every fill call, while arrays parsed before the failure stay
                // assigned.
                JSONObject reader = new JSONObject(json_response);

                JSONArray editorsChoisArrayJson = reader.getJSONArray("editors_app");
                editorsChoisArray = marketManager.getAppsArray(editorsChoisArrayJson);

                JSONArray topRankedArrayJson = reader.getJSONArray("ranked_app");
                topRankedArray = marketManager.getAppsArray(topRankedArrayJson);

                JSONArray topRatedArrayJson = reader.getJSONArray("rated_app");
                topRatedArray = marketManager.getAppsArray(topRatedArrayJson);

                JSONArray topDealsArrayJson = reader.getJSONArray("deals");
                dealsArray = marketManager.getDealsArray(topDealsArrayJson);

                fillEditorsChoice();
                fillTopRanked();
                fillTopRated();
                fillTopDeals();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Called for every response with id 1, whether or not parsing succeeded.
            super.getJSON(what_api, json_response);
        }
    }

    @Override
    public void onItemClick(MarketBizObject item, int position) {
        openAppInfo(item);
    }
}
