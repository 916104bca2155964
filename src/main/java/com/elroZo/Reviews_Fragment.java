/*
 * Shows a business's reviews in a paged RecyclerView. The first creation calls loadData(0,4), and
 * getJSON task 4 fills reviewsArray, which fillReviews binds to the adapter. Scrolling to the end
 * adds a null placeholder row and requests task 5 at the current offset; fillListLoadMore then
 * removes the placeholder and appends the new page. When the view is rebuilt and reviewsArray
 * already holds data, fillReviews reuses it without a new request.
 */
package com.elroZo;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.Review;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.models.marketManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Reviews_Fragment extends MarketFragmentExtend implements OnMapReadyCallback, apiClass.OnJsonComplete
{
    // for reviews
    ArrayList<Review> reviewsArray;
    MarketReviewsAdapter adapter;
    /**
     * Number of real reviews held, sent as limitStart for the next page.
     */
    private int reviews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.market_review_frame, container, false);
        if(reviewsArray==null)
            loadData(0,4);
        else fillReviews



                ();
        return mainLayout;
    }

    private void loadData(int bookings, int taskType) {
        // load reviews from API
        if (appHelpers.isOnline(getActivity())) {
            // Only the first page shows the loading overlay; later pages rely on the placeholder
            // row instead.
            if(taskType==4)
                ((MarketActivityExtend) getActivity()).showLoading();
            // limitStart is the paging offset, and bizid comes from the activity's appData.
            new apiClass(taskType, this, getActivity()).execute(new String[]{String.format("%s/api/app_market.php?action=%s&limitStart=%s&bizid=%s", appHelpers.getSession("talnonorUrl",getActivity()), "getRating", bookings, ((MarketActivityExtend)getActivity()).appData.getBiz_id()), null});
        } else {
            showNoInternet(false);
        }
    }
    private void fillReviews(){
        RecyclerView mRecyclerView = (RecyclerView) mainLayout.findViewById(R.id.reviewsList);
        // An empty first page hides the list and shows the no-result view instead, so no load-more
        // listener is attached.
        if (reviewsArray.size() > 0) {
            // The offset is the number of reviews held, so a rebuild from memory keeps it.
            reviews =reviewsArray.size();

            adapter = new MarketReviewsAdapter(getActivity(), reviewsArray, R.layout.market_review_layout, new MarketReviewsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Review item, int pos, String viewId) {

                }
            }, new MarketReviewsAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(Review item) {

                }
            },mRecyclerView,new MarketReviewsAdapter.OnLoadMoreListener(){

                @Override
                public void onLoadMore() {
                    if (appHelpers.isOnline(getActivity())) {
                        // The null entry is the loading placeholder row, and fillListLoadMore
                        // removes it.
                        reviewsArray.add(null);
                        adapter.notifyItemInserted(reviewsArray.size() - 1);
                        loadData(reviews, 5);
                    } else
                        showNoInternet(false);
                }
            });
            adapter.marketData=((MarketActivityExtend)getActivity()).marketData;
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.setAdapter(adapter);
        }
        else
        {
            mainLayout.findViewById(R.id.reviewsList).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
        }
    }
    private void fillListLoadMore(ArrayList<Review> moreSearch) {
        // Removes the trailing placeholder before appending. With 10 reviews plus the placeholder
        // the size is 11; index 10 is removed, and the new size of 10 is that same index, which is
        // passed to notifyItemRemoved.
        reviewsArray.remove(reviewsArray.size() - 1);
        adapter.notifyItemRemoved(reviewsArray.size());
        if (moreSearch != null) {
            for (Review m : moreSearch) {
                reviews++;
                reviewsArray.add(m); // add
            }
            adapter.notifyDataSetChanged();
            // Clearing isLoading allows the adapter to request the next page.
            adapter.isLoading = false;
        }
    }
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void getJSON(int taskType, String jsonData) {
        // Task 4 replaces the whole list, and task 5 appends a page; parse errors are only
        // printed, and super.getJSON runs either way.
        if (taskType == 4) {
            try {
                reviewsArray = marketManager.getReviewsArray(new JSONArray(jsonData));
                fillReviews();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.getJSON(taskType, jsonData);
        }
        if (taskType == 5) {
            try {
                fillListLoadMore(marketManager.getReviewsArray(new JSONArray(jsonData)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.getJSON(taskType, jsonData);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }
}
