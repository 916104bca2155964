/*
 * Subclasses supply only the item holder and its binding; this class picks between item and
 * loading rows by checking each entry for null, inflating either the item layout given to the
 * constructor or the shared loading layout. Paging is driven by a scroll listener attached in the
 * constructor, which asks for more once the last visible row comes within visibleThreshold of the
 * end and then holds isLoading true. The list is kept by reference, so the caller adds items, or a
 * null for a loading row, to the same list and notifies the adapter.
 */
package com.elroZo;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.biz.dataManagement.MarketObject;
import com.talnonor.R;

import java.util.ArrayList;

/**
 * The endless-scrolling list that the market's search results and reviews share. A null entry in
 * the list stands for a loading row at that position.
 */
abstract class MarketPagingAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Activity activity;
    private final ArrayList<T> itemsList;
    private final int layoutID;
    /**
     * Set true here when a load is requested; nothing in this class clears it, so the owner must
     * reset it to false once the next page has arrived or no further load is triggered.
     */
    public boolean isLoading;
    /**
     * Must be set before the first bind, because the rating stars take its accent color.
     */
    public MarketObject marketData;
    /**
     * How many rows before the end the next page is requested.
     */
    private int visibleThreshold = 2;
    private LinearLayoutManager linearLayoutManager;
    private final static int VIEW_TYPE_ITEM = 0;
    private final static int VIEW_TYPE_LOADING = 1;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    MarketPagingAdapter(Activity activity, ArrayList<T> itemsList, int layoutID, final RecyclerView mRecyclerView, final OnLoadMoreListener loadMoreListener) {
        this.activity = activity;
        this.itemsList = itemsList;
        this.layoutID = layoutID;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The layout manager is fetched lazily on the first scroll event, which therefore
                // only caches it and checks nothing; the RecyclerView must use a
                // LinearLayoutManager or the cast fails.
                if (linearLayoutManager != null) {
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // E.g. with 20 rows and row 18 the last visible, 20 <= 18 + 2, so a load
                    // starts; isLoading then blocks repeat calls while more scroll events keep
                    // arriving.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Set even when no listener was given, so with none the trigger fires once
                        // and then stays blocked.
                        isLoading = true;
                    }
                } else {
                    linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                }
            }
        });
    }

    abstract RecyclerView.ViewHolder createItemHolder(View itemView);

    abstract void bindItem(RecyclerView.ViewHolder holder, T item, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            return createItemHolder(LayoutInflater.from(activity).inflate(layoutID, parent, false));
        } else {
            View v = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            bindItem(holder, itemsList.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry must never reach bindItem; onBindViewHolder relies on this view type to
        // give it a loading holder instead.
        return itemsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }
}
