/*
 * Shows a paged list of coupon and loyalty deals in a RecyclerView. The first page is requested
 * with response id 2 and replaces the list. Scrolling to the end appends a null placeholder row
 * and requests the next page with id 3, using the running counts of coupon and loyalty deals as
 * the two offsets. getJSON routes each reply by id, and fillListLoadMore removes the placeholder
 * before appending. Tapping a deal builds a MarketBizObject describing the business and the deal
 * to open, and hands it to showAppLoading.
 */
package com.elroZo;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketDealObject;
import com.models.customerManager;
import com.models.marketManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Deals_Fragment extends MarketFragmentExtend implements apiClass.OnJsonComplete{

    /**
     * Stays null until the first page is parsed; while a further page loads, its last entry is a
     * null placeholder.
     */
    ArrayList<MarketDealObject> dealsArray;
    MarketDealsAdapter adapter;

    /**
     * Counts of coupon and loyalty deals held in dealsArray, sent as the start offsets of the next
     * page request.
     */
    private int coupons = 0;
    private int loyalty = 0;

    public Deals_Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.market_deals_frame, container, false);

        if(dealsArray==null){
            loadData(0,0,2);
        }else{
            fillDeals();
        }

        return mainLayout;
    }

    private void loadData(int startFromCoupon, int startFromLoyalty, int responseID) {

        if(appHelpers.isOnline(getActivity())){

           // Only the first page shows the full loading indicator; load-more shows the placeholder
           // row instead.
           if(responseID==2) ((MarketActivityExtend)getActivity()).showLoading();

            // E.g. with 3 coupons and 2 loyalty deals loaded, the query ends
            // "action=getDeals&startFromCoupon=3&startFromLoyalty=2".
            String url = String.format("%s/api/app_market.php?action=%s&startFromCoupon=%s&startFromLoyalty=%s", appHelpers.getSession("talnonorUrl", getActivity()), "getDeals", startFromCoupon, startFromLoyalty);

            new apiClass(responseID, this, getActivity()).execute(url, null);

        }else{
            showNoInternet(false);
        }

    }

    private void fillDeals(){

        final RecyclerView dealsListView = (RecyclerView) mainLayout.findViewById(R.id.dealsList);

        if(dealsArray.size()>0){

            // recount from scratch, the list may already have been counted on an earlier view
            coupons = 0;
            loyalty = 0;
            for(MarketDealObject deal: dealsArray){
                // Deal types other than "coupon" and "loyalty" are counted in neither offset.
                switch (deal.getDealType()){
                    case "coupon":
                        coupons+=1;
                        break;
                    case "loyalty":
                        loyalty+=1;
                        break;
                }
            }

            adapter = new MarketDealsAdapter(getActivity(), dealsArray, R.layout.market_deals_layout_card, new MarketDealsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(MarketDealObject deal, int position, String action) {
                    if(appHelpers.isOnline(getActivity())){

                    // The guest registration for the deal's business is made before the app is
                    // opened.
                    customerManager.registerGuestCustomer(String.valueOf(deal.getBiz_id()), "", true);

                    MarketBizObject app = new MarketBizObject();

                    app.setBiz_id(deal.getBiz_id());
                    app.setBiz_short_name(deal.getBiz_short_name());
                    app.setBiz_icon(deal.getBiz_icon());
                    app.setMs_view_type(deal.getMs_view_type());
                    app.setBiz_layout(deal.getBiz_layout());

                    // The action names the deal type, e.g. a "coupon" deal becomes "open_coupon".
                    app.setAction(String.format("open_%s", deal.getDealType()));
                    app.setAction_id(deal.getDealId());
                    app.setAction_title(deal.getDealTitle());
                    app.setAction_mod_id(deal.getMod_id());
                    app.setAction_deal_view(deal.getDeal_view());

                    showAppLoading(app);
                    }else{
                        showNoInternet(false);
                    }
                }
            }, new MarketDealsAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(MarketDealObject item) {

                }
            }, dealsListView, new MarketDealsAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {

                    if(appHelpers.isOnline(getActivity())){

                        // The null entry marks the loading row at the end of the list;
                        // fillListLoadMore relies on it being last.
                        dealsArray.add(null);
                        adapter.notifyItemInserted(dealsArray.size() - 1);

                        loadData(coupons, loyalty, 3);
                    }else{
                        showNoInternet(false);
                    }
                }
            });

            dealsListView.setLayoutManager(new LinearLayoutManager(getContext()));
            dealsListView.setAdapter(adapter);

        }else{
            // An empty first page hides the list and shows the no-result view.
            mainLayout.findViewById(R.id.dealsList).setVisibility(View.GONE);

            mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
        }
    }

    private void fillListLoadMore(ArrayList<MarketDealObject> newDeals){

        // Removes the placeholder added by onLoadMore: with 10 deals the null sits at index 10,
        // removal leaves size 10, and that same 10 is reported as removed.
        dealsArray.remove(dealsArray.size() - 1);
        adapter.notifyItemRemoved(dealsArray.size());

        // Counts rise with each appended deal so the next request starts after them; isLoading is
        // reset only when a list was returned.
        if(newDeals!=null) {
            for (MarketDealObject deal : newDeals) {
                switch (deal.getDealType()){
                    case "coupon":
                        coupons+=1;
                        break;
                    case "loyalty":
                        loyalty+=1;
                        break;
                }
                dealsArray.add(deal);
            }

            adapter.notifyDataSetChanged();
            adapter.isLoading = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void getJSON(int responseID, String json) {

        if (responseID == 2) {

            try {

                // The first-page reply is a bare JSON array, unlike the category reply; a parse
                // failure leaves dealsArray as it was and fills nothing.
                dealsArray = marketManager.getDealsArray(new JSONArray(json));

                fillDeals();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs for both ids after handling, including when parsing failed.
            super.getJSON(responseID, json);
        }

        if (responseID == 3) {

            try {

                    fillListLoadMore(marketManager.getDealsArray(new JSONArray(json)));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.getJSON(responseID, json);
        }

    }

}
