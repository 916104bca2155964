/*
 * Binds search results to rows of icon, short name, sub-category and an optional rating bar tinted
 * with the market's accent color, reusing the paging and loading-row handling of
 * MarketPagingAdapter. The holder caches its views once, and bindList refills them and resets both
 * listeners each time a recycled row is reused. Taps report the app with the tag "details"; long
 * presses go to the second listener.
 */
package com.elroZo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.global.TalnonorApplication;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import java.util.ArrayList;

import ui.objects.RoundedCornersTransform;

/**
 * Search result list with endless scrolling (MarketPagingAdapter).
 */
@SuppressLint({"ParserError", "ParserError"})
public class MarketSearchAdapter extends MarketPagingAdapter<MarketBizObject> {

    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public interface OnItemClickListener {
        void onItemClick(MarketBizObject item, int pos, String clickedFrom);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(MarketBizObject item);
    }

    public MarketSearchAdapter(Activity activity, ArrayList<MarketBizObject> appsList, int layoutID, OnItemClickListener listener, OnItemLongClickListener longListener, RecyclerView mRecyclerView, OnLoadMoreListener onLoadMoreListener) {
        super(activity, appsList, layoutID, mRecyclerView, onLoadMoreListener);
        this.listener = listener;
        this.longListener = longListener;
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new MyHolder(itemView);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, MarketBizObject item, int position) {
        ((MyHolder) holder).bindList(item, listener, longListener, position);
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

        /**
         * pos is the adapter position at bind time, passed to the listener together with the item.
         */
        void bindList(final MarketBizObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener, final int pos) {

            featuredFavAppName.setText(appHelpers.stripSlashes(item.getBiz_short_name()));
            featuredFavAppCategory.setText(appHelpers.stripSlashes(item.getSub_cat_name()));

            // The row layout may omit the rating bar; then both the rating and the accent tint are
            // skipped, and marketData isn't read.
            if (bizinfoRating != null) {
                // An empty rating shows zero stars; otherwise the text must parse as a float, e.g.
                // "4.5".
                bizinfoRating.setRating(appHelpers.isNullOrEmpty(item.getUser_rating()) ? 0 : Float.parseFloat(item.getUser_rating()));
                LayerDrawable stars = (LayerDrawable) bizinfoRating.getProgressDrawable();
                // Layer 2 is the filled-star layer of the rating bar's progress drawable;
                // marketData must be set before this bind and its accent must parse as a color.
                stars.getDrawable(2).setColorFilter(Color.parseColor(marketData.getAccentColor()), PorterDuff.Mode.SRC_ATOP);
            }

            // Each bind starts a new Picasso load into the recycled view, which replaces any
            // earlier request for that same view.
            Picasso.with(TalnonorApplication.getAppContext()).load(item.getBiz_icon()).transform(new RoundedCornersTransform(0.25f)).into(featuredFavIcon);

            // masterView is the row itself, so tap and long-press sit on the same view; since the
            // long press returns false, the tap fires too when the finger lifts.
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
}
