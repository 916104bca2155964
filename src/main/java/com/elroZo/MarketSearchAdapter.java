package com.elroZo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.global.TalnonorApplication;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import java.util.ArrayList;

import ui.objects.RoundedCornersTransform;

/**
 * Search result list with endless scrolling. A null entry in appsList stands for a loading row at
 * that position.
 */
@SuppressLint({"ParserError", "ParserError"})
public class MarketSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<MarketBizObject> appsList = new ArrayList<>();
    private Activity activity;
    private int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    public boolean isLoading;
    /**
     * Must be set before the first bind, because the rating stars take its accent color.
     */
    public MarketObject marketData;
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private OnLoadMoreListener loadMoreListener;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView mRecyclerView;
    private final static int VIEW_TYPE_ITEM = 0;
    private final static int VIEW_TYPE_LOADING = 1;

    public interface OnItemClickListener {
        void onItemClick(MarketBizObject item, int pos, String clickedFrom);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(MarketBizObject item);
    }

    public MarketSearchAdapter(Activity activity, ArrayList<MarketBizObject> appsList, int layoutID, OnItemClickListener listener, OnItemLongClickListener longListener, RecyclerView mRecyclerView, OnLoadMoreListener onLoadMoreListener) {
        this.activity = activity;
        this.appsList = appsList;
        this.layoutID = layoutID;
        this.listener = listener;
        this.longListener = longListener;
        loadMoreListener = onLoadMoreListener;
        this.mRecyclerView = mRecyclerView;
        this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (linearLayoutManager != null) {
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        isLoading = true;
                    }
                } else {
                    linearLayoutManager = (LinearLayoutManager) MarketSearchAdapter.this.mRecyclerView.getLayoutManager();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(activity).inflate(layoutID, parent, false);
            return new MyHolder(v);
        } else {
            View v = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyHolder) {
            ((MyHolder) holder).bindList(appsList.get(position), listener, longListener, position);
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return appsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return appsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    class MyHolder extends RecyclerView.ViewHolder {

        ImageView featuredFavIcon;
        TextView featuredFavAppName;
        TextView featuredFavAppCategory;
        RatingBar bizinfoRating;
        View masterView;

        MyHolder(View itemView) {
            super(itemView);
            featuredFavIcon = itemView.findViewById(R.id.featuredFavIcon);
            featuredFavAppName = itemView.findViewById(R.id.featuredFavAppName);
            featuredFavAppCategory = itemView.findViewById(R.id.featuredFavAppCategory);
            bizinfoRating = itemView.findViewById(R.id.bizinfoRating);
            masterView = itemView;
        }

        void bindList(final MarketBizObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener, final int pos) {

            featuredFavAppName.setText(appHelpers.stripSlashes(item.getBiz_short_name()));
            featuredFavAppCategory.setText(appHelpers.stripSlashes(item.getSub_cat_name()));

            if (bizinfoRating != null) {
                bizinfoRating.setRating(appHelpers.isNullOrEmpty(item.getUser_rating()) ? 0 : Float.parseFloat(item.getUser_rating()));
                LayerDrawable stars = (LayerDrawable) bizinfoRating.getProgressDrawable();
                stars.getDrawable(2).setColorFilter(Color.parseColor(marketData.getAccentColor()), PorterDuff.Mode.SRC_ATOP);
            }

            Picasso.with(TalnonorApplication.getAppContext()).load(item.getBiz_icon()).transform(new RoundedCornersTransform(0.25f)).into(featuredFavIcon);

            masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, pos, "details");
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);
                    return false;
                }
            });
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }
}
