/*
 * Feeds a RecyclerView with one card per app, showing its name, icon, install count and remaining
 * push and coupon counts. The adapter keeps the list it was given and changes it through
 * addAppData, update and clear, while updateList swaps in a different list. Each of these paths
 * notifies the view. MyHolder binds one app per card, decides from owner and reseller data which
 * counters to show, and reports a tap on the whole card to the OnItemClickListener.
 */
package com.lormeDex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.models.adminManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

class BizGridAdapter extends RecyclerView.Adapter<BizGridAdapter.MyHolder> {

    private ArrayList<PTAppData> appDataArray;
    /**
     * Also cast to Activity when icons load in bindAppData, so the adapter has to be built with an
     * Activity.
     */
    private Context context;
    private final OnItemClickListener listener;
    public myImageLoader imageLoader;
    public Typeface fontOpenSans, fontOpenSansBold;


    BizGridAdapter(Context context, ArrayList<PTAppData> appDataArray, OnItemClickListener listener) {
        this.appDataArray = appDataArray;
        this.context = context;
        this.listener = listener;
        imageLoader = new myImageLoader(context);

    }

    /**
     * Appends at the end and notifies only that position, size minus one; for example, a third
     * item is reported at index 2.
     */
    public void addAppData(PTAppData appData) {
        appDataArray.add(appData);
        notifyItemInserted(appDataArray.size() - 1);
    }

    /**
     * Replaces the contents of the held list in place, so the list shared with the caller changes
     * as well.
     */
    public void update(ArrayList<PTAppData> appData) {
        appDataArray.clear();
        appDataArray.addAll(appData);
        notifyDataSetChanged();
    }

    public void clear() {
        appDataArray.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.biz_grid_adapter_cell, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bindAppData(appDataArray.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return appDataArray.size();
    }

    /**
     * Called with the app shown on the tapped card.
     */
    public interface OnItemClickListener {
        void onItemClick(PTAppData item);
    }

    /**
     * Swaps the reference instead of copying, so later add, update and clear calls act on items
     * itself.
     */
    public void updateList(ArrayList<PTAppData> items) {
        this.appDataArray = items;
        this.notifyDataSetChanged();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private TextView name, manageApp, txtInstalls, txtCouponsLeft, txtPushLeft;
        private ImageView appImageView, ic_pencil;
        private View appCard;

        MyHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.appNameText);
            txtInstalls = (TextView) itemView.findViewById(R.id.txtInstalls);
            txtPushLeft = (TextView) itemView.findViewById(R.id.txtPushLeft);
            txtCouponsLeft = (TextView) itemView.findViewById(R.id.txtCouponsLeft);
            manageApp = (TextView) itemView.findViewById(R.id.manageApp);
            appImageView = (ImageView) itemView.findViewById(R.id.appImageView);
            ic_pencil = (ImageView) itemView.findViewById(R.id.ic_pencil);
            appCard = itemView;

        }

        void bindAppData(final PTAppData appData, final OnItemClickListener listener) {
            name.setText(appData.getName());
            txtInstalls.setText(appData.getInstalls());
            txtCouponsLeft.setText(appData.getCouponsLeft());
            txtPushLeft.setText(appData.getPushLeft());

            // The icon URL is built from the session's talnonorUrl plus "/icon/" and the icon file
            // name.
            final String imgUrl = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", context), appData.getIconImageName()), appData.getIconImageName());
            appImageView.setTag(imgUrl);
            imageLoader.DisplayLiveImage(imgUrl, (Activity) context, appImageView, 110, 110);

            //Owner permission
            adminManager.hideByOwner(txtInstalls, appData.isOwner());
            adminManager.hideByOwner(itemView.findViewById(R.id.imgInstalls), appData.isOwner());
            // A non-zero reseller id hides the push and coupon counters and their icons whatever
            // the owner flag says; otherwise the owner check decides them, as it does for
            // installs.
            if (appData.getReseller_id() != 0) {
                txtPushLeft.setVisibility(View.GONE);
                itemView.findViewById(R.id.imgPushLeft).setVisibility(View.GONE);
                txtCouponsLeft.setVisibility(View.GONE);
                itemView.findViewById(R.id.imgCouponLeft).setVisibility(View.GONE);
            } else {
                adminManager.hideByOwner(txtPushLeft, appData.isOwner());
                adminManager.hideByOwner(itemView.findViewById(R.id.imgPushLeft), appData.isOwner());
                adminManager.hideByOwner(txtCouponsLeft, appData.isOwner());
                adminManager.hideByOwner(itemView.findViewById(R.id.imgCouponLeft), appData.isOwner());
            }

            // The listener receives the app captured when this holder was last bound.
            appCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(appData);
                }
            });

            appHelpers.changePngColor(ic_pencil, ContextCompat.getColor(context, R.color.adminBlueDark));
        }
    }

}
