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

import com.biz.dataManagement.MarketObject;
import com.biz.dataManagement.Review;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * Review list with endless scrolling, one row per review as on the app page. A null entry in
 * reviewsList stands for a loading row at that position.
 */
@SuppressLint({"ParserError", "ParserError"})
public class MarketReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Review> reviewsList = new ArrayList<>();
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
        void onItemClick(Review item, int pos, String clickedFrom);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(Review item);
    }

    public MarketReviewsAdapter(Activity activity, ArrayList<Review> reviewsList, int layoutID, OnItemClickListener listener, OnItemLongClickListener longListener, RecyclerView mRecyclerView, OnLoadMoreListener onLoadMoreListener) {
        this.activity = activity;
        this.reviewsList = reviewsList;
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
                    linearLayoutManager = (LinearLayoutManager) MarketReviewsAdapter.this.mRecyclerView.getLayoutManager();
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
            ((MyHolder) holder).bindList(reviewsList.get(position), listener, longListener, position);
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return reviewsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return reviewsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    class MyHolder extends RecyclerView.ViewHolder {

        RatingBar reviewRating;
        TextView reviewName;
        TextView reviewText;
        TextView reviewDate;
        ImageView reviewPic;

        MyHolder(View itemView) {
            super(itemView);
            reviewRating = itemView.findViewById(R.id.reviewRating);
            reviewName = itemView.findViewById(R.id.reviewName);
            reviewText = itemView.findViewById(R.id.reviewText);
            reviewDate = itemView.findViewById(R.id.reviewDate);
            reviewPic = itemView.findViewById(R.id.reviewPic);
        }

        void bindList(final Review item, final OnItemClickListener listener, final OnItemLongClickListener longListener, final int pos) {

            reviewRating.setRating(appHelpers.isNullOrEmpty(item.getRate_score()) ? 0 : Float.parseFloat(item.getRate_score()));
            LayerDrawable stars = (LayerDrawable) reviewRating.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor(marketData.getAccentColor()), PorterDuff.Mode.SRC_ATOP);

            reviewName.setText(item.getRate_nickname().isEmpty() ? activity.getString(R.string.menu_label_224) : item.getRate_nickname());
            reviewText.setText(item.getRate_review_text());
            reviewDate.setText(item.getRate_date_time().isEmpty() ? "" : appHelpers.getDateFromTimestamp(Long.parseLong(item.getRate_date_time())));

            if (!item.getUsr_image().isEmpty()) {
                Picasso.with(activity).load(item.getUsr_image()).into(reviewPic);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, pos, "review");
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
