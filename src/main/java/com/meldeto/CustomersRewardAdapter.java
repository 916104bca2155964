/*
 * Lists a customer's benefits and reward cards in a RecyclerView using a row layout chosen by the
 * caller. bindList decides for each row whether the item is a benefit, by its benefit date, then
 * fills in the label and text, the header, the image, the redeemed overlay and the gift icon.
 * adminManager hides the redeem button depending on the permission. A tap on it reports the item,
 * its redeem overlay and its position to the click listener, and a long press reports only the
 * item.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTLoyaltyObject;
import com.models.adminManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Adapter for a customer's loyalty items: benefits won (redeem) and reward cards (punch). A row
 * with a benefit date is a benefit; otherwise it is a card and shows its stamps.
 */
@SuppressLint({"ParserError", "ParserError"})
public class CustomersRewardAdapter extends RecyclerView.Adapter<CustomersRewardAdapter.MyHolder> {

    // data variable
    private ArrayList<PTLoyaltyObject> rewardsList = new ArrayList<>();
    private Activity activity;
    private int layoutID;
    public myImageLoader imageLoader;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    // The layout must contain every view MyHolder looks up; only redeemIcon may be missing, since
    // bindList checks it for null.
    public CustomersRewardAdapter(Activity activity, ArrayList<PTLoyaltyObject> customerRewards, int _layoutID, OnItemClickListener click, OnItemLongClickListener longclick) {
        this.activity = activity;
        // The caller's list is kept by reference: a punch updates it and then redraws the rows.
        this.rewardsList = customerRewards;
        this.layoutID = _layoutID;
        this.listener = click;
        this.longListener = longclick;
        this.imageLoader = new myImageLoader(this.activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View v = inflater.inflate(this.layoutID, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // The position at bind time is passed on for the first-row padding and to the click
        // listener.
        holder.bindList(this.rewardsList.get(position), this.listener, this.longListener, position);
    }

    @Override
    public int getItemCount() {
        return rewardsList.size();
    }

    /**
     *  Holder
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private TextView cardHeader, rewardedText, rewardedLabel;
        private ImageView cardImage, redeemIcon, presentImage;
        private LinearLayout redeemWrapper, redeemLayout;
        /**
         * The same view as itemView, kept for setting the padding.
         */
        View masterView;

        MyHolder(View itemView) {
            super(itemView);

            cardHeader = itemView.findViewById(R.id.cardHeader);
            rewardedText = itemView.findViewById(R.id.rewardedText);
            rewardedLabel = itemView.findViewById(R.id.rewardedLabel);
            cardImage = itemView.findViewById(R.id.cardImage);
            redeemIcon = itemView.findViewById(R.id.redeemIcon);
            redeemWrapper = itemView.findViewById(R.id.redeemWrapper);
            redeemLayout = itemView.findViewById(R.id.redeemLayout);
            presentImage = itemView.findViewById(R.id.presentImage);

            masterView = itemView;
        }

        /**
         *  Binds the benefit or card to the row views
         * @param item the benefit or card to show
         */
        void bindList(final PTLoyaltyObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener, final int position) {

            // Only the first card gets 50dp of top padding; views are reused.
            if (position == 0) {
                masterView.setPadding(0, appHelpers.convertDpToPx(50), 0, 0);
            } else {
                masterView.setPadding(0, 0, 0, 0);
            }

            if (redeemIcon != null) {
                // The icon is tinted again on every bind because the holder may be reused.
                appHelpers.changePngColor(redeemIcon, ContextCompat.getColor(activity, R.color.adminPink));
            }

            // A non-empty date makes the row a benefit; a null or empty benefit date makes it a
            // card.
            boolean isBenefit = !appHelpers.isNullOrEmpty(item.getBenefit_date());

            // Text
            if (isBenefit) {
                rewardedLabel.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_249)));
                rewardedText.setText(appHelpers.getFormatedDateSQL(item.getBenefit_date()));
            } else {
                rewardedLabel.setText("");
                // Shown as collected/required stamps, with missing stamps counted as 0; for
                // example, null stamps with a stamp_number of 10 shows 0/10.
                rewardedText.setText(String.format("%s/%s", appHelpers.isNullOrEmpty(item.getStamps()) ? "0" : item.getStamps(), item.getStamp_number()));
            }
            // Escaped quotes, a backslash followed by ' or ", are turned back into plain quotes.
            String txt = item.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            cardHeader.setText(txt);
            cardHeader.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));

            // Image
            try {
                // An empty image name shows the placeholder, so a reused row does not keep an
                // earlier item's picture.
                if (!appHelpers.isNullOrEmpty(item.getImage())) {
                    cardImage.setTag(item.getImage());
                    imageLoader.DisplayLiveImage(item.getImage(), activity, cardImage, 300, 188);
                } else {
                    cardImage.setImageResource(R.drawable.gallery_placeholder);
                }
            } catch (Exception e) {
                // Only exceptions that carry a message are logged; the rest pass silently.
                if (e.getMessage() != null)
                    Log.e("error", e.getMessage());
            }

            // A redeemed benefit shows its redeemed layer
            if (isBenefit && "1".equals(item.getCustomer_card_redeemed())) {
                redeemLayout.setVisibility(View.VISIBLE);
            } else {
                redeemLayout.setVisibility(View.GONE);
            }

            // Hide by permission
            adminManager.hideByPermission(redeemWrapper, isBenefit ? "redeemReward" : "punchCard");

            // Every bind replaces the listener, so a reused row reports its current item and
            // position.
            redeemWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The redeem layout is passed so the caller can mark this row once redeemed.
                    listener.onItemClick(item, redeemLayout, position);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            // Present icon
            appHelpers.changePngColor(presentImage, ContextCompat.getColor(activity, R.color.adminBlueDark));
            // The gift icon shows only for program type "gift"; the null-safe comparison treats a
            // missing type as not a gift.
            presentImage.setVisibility("gift".equals(item.getProgram_type()) ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PTLoyaltyObject item, LinearLayout layoutInfo, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTLoyaltyObject item);
    }

}
