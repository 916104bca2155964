/*
 * Shows a customer's coupons in a RecyclerView, one card per PTCouponObject, with header,
 * formatted date, image and redeem controls. Each card image comes from a local cache file if one
 * exists. Otherwise a background thread downloads it and posts a masked bitmap back to the UI
 * thread. A view tag holding the expected file name ties each download to the row that asked for
 * it, so a reused row does not show another coupon's image. Redeem clicks and long presses are
 * passed to the caller's listeners.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTCouponObject;
import com.models.adminManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import user.userData;

/**
 * As in the customers adapter, the caller's list is kept by reference and indexed directly by
 * position.
 */
@SuppressLint({"ParserError", "ParserError"})
public class CustomersCouponAdapter extends RecyclerView.Adapter<CustomersCouponAdapter.MyHolder> {

    // data variable
    private ArrayList<PTCouponObject> groupsList = new ArrayList<>();
    private Activity activity;
    private int layoutID;
    public myImageLoader imageLoader;
    public boolean isScrolling;
    public boolean activitySwitchFlag = false;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    // Both listeners are used in every bound row without null checks, so they must be non-null.
    public CustomersCouponAdapter(Activity activity, ArrayList<PTCouponObject> customerCoupons, int _layoutID, OnItemClickListener click, OnItemLongClickListener longclick) {
        this.activity = activity;
        this.groupsList = customerCoupons;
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
        PTCouponObject objectInfo = this.groupsList.get(position);
        holder.bindList(objectInfo, this.listener,this.longListener,position);
    }

    @Override
    public int getItemCount() {
        return groupsList.size();
    }

    /**
     *  Holder
     */
    class MyHolder extends RecyclerView.ViewHolder {
        /**
         * Unlike the customers holder, most of these views are used without null checks, so the
         * layout must contain their ids.
         */
        private TextView cardHeader,rewardedText, rewardedLabel;
        private ImageView cardImage,redeemIcon,presentImage;
        private LinearLayout redeemWrapper,redeemLayout;
        public RelativeLayout mainLayout;
        View masterView;


        MyHolder(View itemView) {
            super(itemView);

            cardHeader  = itemView.findViewById(R.id.cardHeader);
            rewardedText = itemView.findViewById(R.id.rewardedText);
            rewardedLabel = itemView.findViewById(R.id.rewardedLabel);
            cardImage = itemView.findViewById(R.id.cardImage);
            redeemIcon = itemView.findViewById(R.id.redeemIcon);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            redeemWrapper = itemView.findViewById(R.id.redeemWrapper);
            redeemLayout = itemView.findViewById(R.id.redeemLayout);
            presentImage = itemView.findViewById(R.id.presentImage);

            masterView = itemView;

        }

        /**
         *  Binds the coupon to the row views
         * @param item the coupon to show
         */
        void bindList(final PTCouponObject item, final OnItemClickListener listener,final OnItemLongClickListener longListener, int position) {


            // Only the first card gets 50dp of top space. Other rows reset it to zero because a
            // recycled first row would otherwise keep the padding.
            if (position == 0) {

                masterView.setPadding(0, appHelpers.convertDpToPx(50),0,0);

            } else {

                masterView.setPadding(0, 0, 0, 0);

            }

            // Redeem
            if (redeemIcon != null) {

                int iconColor = ContextCompat.getColor(activity, R.color.adminPink);
                appHelpers.changePngColor(redeemIcon,iconColor);

            }

            // Date
            Date theDate = Calendar.getInstance().getTime();
            // Expects yyyy-MM-dd; if parsing fails, theDate keeps its initial value, so the card
            // shows the current date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {

                theDate = sdf.parse(item.getDate().trim());

            } catch (ParseException e) {
                e.printStackTrace();
            }

            DateFormat mdformat = null;
            // Country "1" shows month first (MM/dd/yyyy); every other value shows day first.
            if (userData.country.equals("1")) {

                mdformat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

            } else {

                mdformat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            }

            rewardedText.setText(mdformat.format(theDate));

            // Text
            rewardedLabel.setText(String.format("%s:",activity.getResources().getString(R.string.menu_label_249)));
            // Backslash-escaped quotes in the header are turned back into plain quotes.
            String txt = item.getHeader().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\"");
            cardHeader.setText(String.format("%s",txt));
            int labelColor = ContextCompat.getColor(activity, R.color.adminBlack);
            cardHeader.setTextColor(labelColor);

            // Image
            String realURL = String.format("%s/bizImages/%s",appHelpers.getSession("talnonorUrl",activity),item.getCouponImageName().trim());
            String finalURL = appHelpers.returnImageURL(realURL,String.format("cup_%s",item.getCouponImageName().trim()));
            // The cache name joins the record id with the last path segment of the final URL, e.g.
            // id 12 and a URL ending in /x.png give "card_12_x.png".
            final String fileName = String.format("card_%s_%s",item.getRecordId(),finalURL.substring(finalURL.lastIndexOf('/')+1,finalURL.length()));

            // Remember which image this row currently shows
            cardImage.setTag(R.id.cardImage, fileName);

            // Check file availability
            if (imageLoader.fileExist(fileName,"bizImages/2")) {

                try {

                    Bitmap btm = imageLoader.getBitmapFromFolder(fileName,"bizImages/2",300,188);
                    cardImage.setImageBitmap(btm);

                } catch (Exception e) {

                    // Ignore an unreadable cached image

                }

            } else {

                // Download in a background thread
                cardImage.setImageBitmap(null);
                // The network fetch runs off the UI thread, so binding is not blocked while the
                // image downloads.
                new Thread(new Runnable() {
                    public void run() {

                        // Fetches the same image URL as realURL, into the same folder and size as
                        // the cache lookup above.
                        final Bitmap original = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/bizImages/%s",appHelpers.getSession("talnonorUrl",activity),item.getCouponImageName().trim()),item.getCouponImageName().trim()),"bizImages/2",300,188);

                        try {
                            Thread.sleep(500);

                        } catch (Exception e){}

                        // Views may only be changed on the UI thread. If this row has been reused
                        // by the time the download finishes, the image is not shown on it.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {

                                if (original != null) {

                                    int backColor = ContextCompat.getColor(activity, R.color.adminCardBack);
                                    // The result is built from the downloaded bitmap, the coupon
                                    // mask drawable and the card background color, with the folder
                                    // and file name passed along.
                                    Bitmap mutableBitmap = appHelpers.draw(original,"bizImages/2",fileName,R.drawable.coupon_mask_full,backColor,activity);
                                    // Compares the tag set during binding with this download's
                                    // file name, so only the row that still expects this file
                                    // receives it.
                                    if (fileName.equals(cardImage.getTag(R.id.cardImage))) {
                                        cardImage.setImageBitmap(mutableBitmap);
                                    }

                                }
                            }
                        });
                    }
                }).start();

            }

            // Hide or Show redeem layout
            if (!item.getRedeemDate().isEmpty()) {

                redeemLayout.setVisibility(View.VISIBLE);

            } else {

                redeemLayout.setVisibility(View.GONE);

            }

            // Hide by permission
            adminManager.hideByPermission(redeemWrapper,"redeemCoupon");
            // Click listener
            redeemWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller gets the coupon together with this row's redeem layout.
                    listener.onItemClick(item,redeemLayout);
                }
            });

            // Long click listener
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Trigger long click
                    longListener.onItemLongClick(item);
                    // Returning false leaves the long press unhandled by this view.
                    return false;
                }
            });

            // Present icon
            int iconColor = ContextCompat.getColor(activity, R.color.adminBlueDark);
            appHelpers.changePngColor(presentImage,iconColor);

        }

    }

    // Receives the coupon of the row whose redeem control was clicked, plus that row's redeem
    // layout.
    public interface OnItemClickListener {
        void onItemClick(PTCouponObject item,LinearLayout layoutInfo);
    }
    // Receives the coupon of the long-pressed row.
    public interface OnItemLongClickListener {
        void onItemLongClick(PTCouponObject item);
    }

}
