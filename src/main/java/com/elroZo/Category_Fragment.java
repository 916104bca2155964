/*
 * Shows the market's categories in a ViewPager and opens a sub-category tab when one is tapped. On
 * first view it requests the category list with response id 10 and fills the pager from the reply.
 * If the fragment instance already holds the list, a recreated view is filled straight from it
 * without a new request.
 */
package com.elroZo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.CategoryObject;
import com.models.marketManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Category_Fragment extends MarketFragmentExtend implements apiClass.OnJsonComplete, CategoryPagerAdapter.OnItemClickListener {

    ArrayList<CategoryObject> categoryArray;

    public Category_Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.market_category_frame, container, false);

        // categoryArray stays null until a reply has been parsed, so a failed parse leads to a
        // fresh request on the next view.
        if(categoryArray==null){
            loadData();
        }else{
            fillCategoryPager();
        }

        return mainLayout;
    }

    private void fillCategoryPager() {

        ViewPager pager = (ViewPager) mainLayout.findViewById(R.id.pager);
        pager.setPageMargin(0);
        pager.setAdapter(new CategoryPagerAdapter(categoryArray, R.layout.market_category_layout, this));
        pager.setClipChildren(false);

    }


    private void loadData() {

        if(appHelpers.isOnline(getActivity())){

            ((MarketActivityExtend)getActivity()).showLoading();

            // Builds e.g. "<talnonorUrl>/api/app_market.php?action=getCategoryList" from the stored
            // base URL.
            String url = String.format("%s/api/app_market.php?action=%s", appHelpers.getSession("talnonorUrl", getActivity()), "getCategoryList");

            // The id 10 passed here is the one getJSON checks to route the reply.
            new apiClass(10, this, getActivity()).execute(url, null);

        }else{
            showNoInternet(false);
        }

    }

    private void openSubCategory(CategoryObject category){

        Bundle data = new Bundle();
        // The tapped category travels to the sub-category fragment under "subCategory_data"; the
        // host activity must be a MainMarket.
        data.putSerializable("subCategory_data", category);

        ((MainMarket)getActivity()).replaceTabFragment("SubCategory", data);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void getJSON(int responseID, String json) {

        if (responseID == 10) {

            try {
                JSONObject response = new JSONObject(json);

                // The reply must be an object with a "data" array; a JSONException leaves
                // categoryArray unchanged and the pager unfilled.
                categoryArray = marketManager.getCategories(response.getJSONArray("data"));

                fillCategoryPager();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs whether or not parsing succeeded, since it follows the catch.
            super.getJSON(responseID, json);
        }


    }

    @Override
    public void onItemClick(CategoryObject item, int position) {
        openSubCategory(item);
    }
}
