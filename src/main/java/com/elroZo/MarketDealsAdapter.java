/*
 * Binds a list of market deals to a RecyclerView, using a row layout chosen by the caller, with
 * infinite scrolling. A null entry in the list is drawn as a loading row; any other entry is drawn
 * as a deal row with business icon, names, title, image and an optional discount badge. A scroll
 * listener attached in the constructor calls onLoadMore when the user nears the end and sets
 * isLoading, so the caller must add data and set isLoading back to false before another load can
 * fire. Taps and long presses on a row go to the listeners passed in.
 */
package com.elroZo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.MarketDealObject;
import com.global.TalnonorApplication;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import ui.objects.RoundedCornersTransform;

@SuppressLint({"ParserError", "ParserError"})
public class MarketDealsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // The caller's list object itself is kept, so changes the caller makes show up after a notify
    // call.
    private ArrayList<MarketDealObject> dealsList = new ArrayList<>();
    private Activity activity;
    public myImageLoader imageLoader;
    // Row layout for deal items; it must contain every view ID that MyHolder looks up.
    private int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    public boolean activitySwitchFlag = false;
    public boolean isScrolling;
    // Set true by the scroll listener when it requests more data; only code outside this class
    // resets it.
    public boolean isLoading;
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private OnLoadMoreListener loadMoreListener;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView mRecyclerView;
    private final static int VIEW_TYPE_ITEM = 0;
    private final static int VIEW_TYPE_LOADING = 1;

    public interface OnItemClickListener {
        void onItemClick(MarketDealObject item, int pos, String clickedFrom);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemLongClickListener {

        void onItemLongClick(MarketDealObject item);

    }

    public MarketDealsAdapter(Activity activity, ArrayList<MarketDealObject> dealsList, int layoutID, OnItemClickListener listener, OnItemLongClickListener longListener, RecyclerView mRecyclerView, OnLoadMoreListener onLoadMoreListener) {
        this.activity = activity;
        this.dealsList = dealsList;
        this.layoutID = layoutID;
        this.listener = listener;
        this.longListener = longListener;
        this.imageLoader = new myImageLoader(this.activity);
        loadMoreListener = onLoadMoreListener;
        this.mRecyclerView = mRecyclerView;
        // The first scroll event only caches the LayoutManager, which must be a
        // LinearLayoutManager or a subclass, so no load check happens until the next event.
        this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (linearLayoutManager != null) {
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With 10 items and position 8 last visible, 10 <= 8 + 2 holds and onLoadMore
                    // fires once; isLoading then blocks further calls.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        isLoading = true;
                    }
                } else {
                    linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Deal rows use the caller's layoutID, while loading rows always use layout_loading_item.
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
            final MarketDealObject item = dealsList.get(position);
            ((MyHolder) holder).bindList(item, listener, longListener, position);
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return dealsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is shown as the loading row, so onBindViewHolder never binds a null deal.
        return dealsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    class MyHolder extends RecyclerView.ViewHolder {

        ImageView featuredFavIcon;
        TextView featuredFavAppName;
        TextView featuredFavAppCategory;
        ImageView dealImage;
        TextView dealTitle;
        TextView discountText;
        RelativeLayout discaountWrapper;
        View masterView;
        public int pos;

        MyHolder(View itemView) {
            super(itemView);
            featuredFavIcon = itemView.findViewById(R.id.featuredFavIcon);
            featuredFavAppName = itemView.findViewById(R.id.featuredFavAppName);
            featuredFavAppCategory = itemView.findViewById(R.id.featuredFavAppCategory);

            dealImage = itemView.findViewById(R.id.dealImage);
            dealTitle = itemView.findViewById(R.id.dealTitle);
            discountText = itemView.findViewById(R.id.discountText);

            discaountWrapper=itemView.findViewById(R.id.discaountWrapper);
            masterView = itemView;
        }

        void bindList(final MarketDealObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener, final int pos) {

            // Text fields pass through appHelpers.stripSlashes before display.
            featuredFavAppName.setText(appHelpers.stripSlashes(dealsList.get(pos).getBiz_short_name()));
            featuredFavAppCategory.setText(appHelpers.stripSlashes(dealsList.get(pos).getSub_cat_name()));
            dealTitle.setText(appHelpers.stripSlashes(dealsList.get(pos).getDealTitle()));

            // An empty discount type hides the badge; rows are recycled, so visibility is set in
            // both branches.
            if(dealsList.get(pos).getDealDiscountType().equals(""))
            {
                discaountWrapper.setVisibility(View.GONE);
            }else {
                discaountWrapper.setVisibility(View.VISIBLE);
                discountText.setText(dealsList.get(pos).getDealDiscountType());
            }

            // Picasso uses the application context, so loads are not tied to the activity; the
            // icon gets RoundedCornersTransform with 0.25f.
            Picasso.with(TalnonorApplication.getAppContext()).load(dealsList.get(pos).getBiz_icon()).transform(new RoundedCornersTransform(0.25f)).into(featuredFavIcon);
            Picasso.with(TalnonorApplication.getAppContext()).load(dealsList.get(pos).getDealImage()).into(dealImage);

            masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This row always reports "details" as clickedFrom, with the position it was
                    // bound at.
                    listener.onItemClick(item, pos, "details");
                }
            });

            // masterView is itemView, so both listeners sit on the same row view; returning false
            // leaves the long press unconsumed.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    longListener.onItemLongClick(item);

                    return false;
                }
            });

        }

    }

    // Holder for the loading row; its progress bar is set indeterminate on every bind.
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

}
