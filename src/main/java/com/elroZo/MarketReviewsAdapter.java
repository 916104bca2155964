/*
 * Binds each review row: the score fills a rating bar tinted with the market's accent color, the
 * nickname falls back to a default label, the timestamp becomes a date, and the user's picture or
 * a default avatar is loaded. Paging, loading rows and the choice of view type come from
 * MarketPagingAdapter; this class only supplies the holder and the binding. Taps go to the first
 * listener tagged "review", long presses to the second.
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

import com.biz.dataManagement.Review;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * Review list with endless scrolling, one row per review as on the app page
 * (MarketPagingAdapter).
 */
@SuppressLint({"ParserError", "ParserError"})
public class MarketReviewsAdapter extends MarketPagingAdapter<Review> {

    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public interface OnItemClickListener {
        void onItemClick(Review item, int pos, String clickedFrom);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(Review item);
    }

    public MarketReviewsAdapter(Activity activity, ArrayList<Review> reviewsList, int layoutID, OnItemClickListener listener, OnItemLongClickListener longListener, RecyclerView mRecyclerView, OnLoadMoreListener onLoadMoreListener) {
        super(activity, reviewsList, layoutID, mRecyclerView, onLoadMoreListener);
        this.listener = listener;
        this.longListener = longListener;
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new MyHolder(itemView);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, Review item, int position) {
        ((MyHolder) holder).bindList(item, listener, longListener, position);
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

            // An empty score shows zero stars; otherwise it must be numeric text, e.g. "3" sets a
            // rating of 3.
            reviewRating.setRating(appHelpers.isNullOrEmpty(item.getRate_score()) ? 0 : Float.parseFloat(item.getRate_score()));
            LayerDrawable stars = (LayerDrawable) reviewRating.getProgressDrawable();
            // Layer 2 of a rating bar's layer list is the filled-star layer, so only filled stars
            // take the accent; marketData must be set by now and its accent must be a string
            // Color.parseColor accepts.
            stars.getDrawable(2).setColorFilter(Color.parseColor(marketData.getAccentColor()), PorterDuff.Mode.SRC_ATOP);

            // Nickname, date and picture must be non-null strings, as isEmpty is called on them
            // directly.
            reviewName.setText(item.getRate_nickname().isEmpty() ? activity.getString(R.string.menu_label_224) : item.getRate_nickname());
            reviewText.setText(item.getRate_review_text());
            // The date field holds a numeric timestamp; an empty one leaves the date blank instead
            // of reaching Long.parseLong.
            reviewDate.setText(item.getRate_date_time().isEmpty() ? "" : appHelpers.getDateFromTimestamp(Long.parseLong(item.getRate_date_time())));

            if (!item.getUsr_image().isEmpty()) {
                Picasso.with(activity).load(item.getUsr_image()).into(reviewPic);
            } else {
                // Rows are recycled, so a pending load for an earlier review is cancelled first;
                // otherwise it could finish later and replace the avatar.
                Picasso.with(activity).cancelRequest(reviewPic);
                reviewPic.setImageResource(R.drawable.avatar);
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
                    // Returning false leaves the long press unconsumed, so the row's tap listener
                    // also runs when the finger lifts.
                    return false;
                }
            });
        }
    }
}
