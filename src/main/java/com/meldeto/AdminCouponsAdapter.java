/*
 * Binds coupons to admin rows and runs delete and visibility changes through couponManager. Each
 * row shows the coupon image, type, expiry or inactive state, an optional price and an overlay for
 * expired or hidden coupons. A menu action stores the item, position and affected views in shared
 * fields, shows a progress indicator and starts a request with this adapter as callback.
 * getResponse reads those fields when the reply arrives and reports outcomes through
 * OnItemClickListener. Success is signalled by a "code" value of "1" in the JSON reply.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTCouponObject;
import com.models.couponManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the couponManager completion callback, so delete and visibility replies both
 * come to getResponse.
 */
@SuppressLint({"ParserError","ParserError"})
public class AdminCouponsAdapter extends RecyclerView.Adapter<AdminCouponsAdapter.MyHolder> implements couponManager.OnTaskComplete{
    // The constructor swaps this default for the caller's list reference, so removals here also
    // change the caller's list.
    private ArrayList<PTCouponObject> couponsList = new ArrayList<>();
    private Activity activity;
    private int layoutID;
    private final OnItemClickListener listener;
    // Coupon of the pending delete or visibility request, passed back to the listener with the
    // outcome.
    private PTCouponObject lastItem;
    // Adapter position of the pending request, used by getResponse to find the entry to remove or
    // toggle.
    private int lastPosition;
    // getResponse compares request codes against these two values to tell a delete reply from a
    // visibility reply.
    private final static int DELETE_COUPON=3;
    private final static int HIDE_COUPON=2;
    // Overlay of the row whose visibility change is pending, shown or hidden directly when the
    // reply succeeds.
    private View lastLayout;
    private MenuItem lastMenuItem;
    private myImageLoader imageLoader;
    LayoutInflater inflater;
    public boolean isScrolling;
    // The progress indicator is closed before parsing, so it closes even on a malformed reply;
    // JSON errors are only printed, and the host then gets no outcome.
    @Override
    public void getResponse(int requestCode, Object respond) {
        if(requestCode==DELETE_COUPON){
            try {
                ((MyApp)this.activity).closePB();
                JSONObject obj=new JSONObject(respond.toString());
                // "code" equal to "1" means success; any other value sends the reply's "message"
                // to the listener with -2.
                if(obj.getString("code").equals("1")){
                    // Removes by the stored position, then notifyDataSetChanged rebinds all rows
                    // so their captured positions match the shorter list.
                    couponsList.remove(lastPosition);
                    notifyDataSetChanged();
                    listener.onItemClick(lastItem,-1,"");
                }else{
                    listener.onItemClick(lastItem,-2,obj.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(requestCode==HIDE_COUPON){
            try {
                ((MyApp)this.activity).closePB();
                JSONObject obj=new JSONObject(respond.toString());
                if(obj.getString("code").equals("1")){
                    // The model is flipped only after the server confirms. Example: a visible
                    // coupon becomes hidden, so the overlay is shown and the menu entry reads
                    // set_visible.
                    couponsList.get(lastPosition).setVisible(!couponsList.get(lastPosition).isVisible());
                    if(couponsList.get(lastPosition).isVisible()){
                        lastLayout.setVisibility(View.GONE);
                        lastMenuItem.setTitle(activity.getResources().getString(R.string.set_invisible));
                    }else{
                        lastLayout.setVisibility(View.VISIBLE);
                        lastMenuItem.setTitle(activity.getResources().getString(R.string.set_visible));
                    }
                    notifyDataSetChanged();
                }else{
                    listener.onItemClick(lastItem,-2,obj.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // pos is the row position with message "edit" for a tap, -1 after a successful delete, and -2
    // with the server's message when a request fails.
    public interface OnItemClickListener {
        void onItemClick(PTCouponObject item, int pos, String message);
    }
    public boolean activitySwitchFlag=false;

    // One image loader is created here and shared by every row.
    public AdminCouponsAdapter(Activity activity, ArrayList<PTCouponObject> items, int layoutID, OnItemClickListener listener) {
        this.activity=activity;
        couponsList=items;
        this.layoutID=layoutID;
        this.listener = listener;
        imageLoader = new myImageLoader(this.activity);
    }
    @Override
    public AdminCouponsAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater=LayoutInflater.from(this.activity);
        View row=inflater.inflate(this.layoutID,parent,false);
        MyHolder holder=new MyHolder(row);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        // The bound position is captured by the row's handlers until the next bind.
        holder.bindList(couponsList.get(position),this.listener,position);
    }

    @Override
    public int getItemCount() {
        return couponsList.size();
    }

    // Caches the row's views once per inflated row; masterView is the row root that receives the
    // tap handler.
    class MyHolder extends RecyclerView.ViewHolder {
        TextView couponHeader;
        TextView couponDescription;
        TextView couponType;
        TextView couponExpired;
        TextView couponPrice;
        TextView overlayText;
        ImageView couponImage;
        ImageView textViewOptions;
        ImageView invisibleIcon;
        ImageView expiredIcon;
        ImageView ic_pencil;
        LinearLayout invisibleLayout;
        public int pos;
        View masterView;
        MyHolder(View itemView) {
            super(itemView);
            this.masterView=itemView;
            couponHeader=(TextView)itemView.findViewById(R.id.couponHeader);
            couponDescription=(TextView)itemView.findViewById(R.id.couponDescription);
            couponType=(TextView)itemView.findViewById(R.id.couponType);
            couponExpired=(TextView)itemView.findViewById(R.id.couponExpired);
            couponPrice=(TextView)itemView.findViewById(R.id.couponPrice);
            overlayText=(TextView)itemView.findViewById(R.id.overlayText);
            couponImage=(ImageView)itemView.findViewById(R.id.couponImage);
            textViewOptions=(ImageView)itemView.findViewById(R.id.textViewOptions);
            invisibleIcon=(ImageView)itemView.findViewById(R.id.invisibleIcon);
            expiredIcon=(ImageView)itemView.findViewById(R.id.expiredIcon);
            ic_pencil=(ImageView)itemView.findViewById(R.id.ic_pencil);
            invisibleLayout=(LinearLayout)itemView.findViewById(R.id.invisibleLayout);
        }

        /**
         * Sets every view and listener on the row, since a recycled holder still shows the
         * previous coupon's state.
         */
        void bindList(final PTCouponObject item, final OnItemClickListener listener, final int position) {
            masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item,position,"edit");
                }
            });
            try {
                // A non-empty image name is stored as the view's tag and loaded at 150 by 100; an
                // empty name shows the placeholder. Any exception, such as a null name, is only
                // logged and leaves the view as it was.
                if(!item.getCouponImageName().isEmpty()){
                    couponImage.setTag(item.getCouponImageName());
                    imageLoader.DisplayLiveImage(item.getCouponImageName(), activity, couponImage, 150, 100);
                }else{
                    couponImage.setImageResource(R.drawable.gallery_placeholder);
                }
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
            // findViewById returns null when the layout has no couponHeader view, so the header is
            // set only when that view exists.
            if(couponHeader!=null){
                couponHeader.setText(item.getHeader());
            }else {

            // The description view is filled from getHeader as well.
            couponDescription.setText(item.getHeader());
            couponType.setText(item.getType());
            // Active coupons show the expiration label with the date, given a midnight time before
            // formatting; inactive ones show not_active in pink.
            if(item.isActive()){

                couponExpired.setText(String.format("%s %s",activity.getResources().getString(R.string.expiration),appHelpers.getFormatedDateSQL(String.format("%s 00:00:00",item.getDate()))));
                couponExpired.setTextColor(ContextCompat.getColor(activity,R.color.adminBlack));
            }else{
                couponExpired.setText(activity.getResources().getString(R.string.not_active));
                couponExpired.setTextColor(ContextCompat.getColor(activity,R.color.adminPink));
            }
            // The price line shows only when both the item id and the record id differ from "0";
            // it reads "<menu_label_241>: <symbol><price>".
            if(!item.getItem_id().equals("0") && !item.getRecordId().equals("0")){
                couponPrice.setVisibility(View.VISIBLE);
                couponPrice.setText(String.format("%s: %s%s", activity.getResources().getString(R.string.menu_label_241),item.getSymbol(),item.getPrice()));
                couponPrice.setTextColor(ContextCompat.getColor(activity,R.color.adminBlack));
            }else{
                couponPrice.setVisibility(View.GONE);
            }
            appHelpers.changePngColor(invisibleIcon,ContextCompat.getColor(activity,R.color.adminPink));
            appHelpers.changePngColor(expiredIcon,ContextCompat.getColor(activity,R.color.adminPink));
            // Expiry takes precedence over visibility: an expired coupon shows the overlay with
            // the expired icon and menu_label_122 even if it is visible. A visible unexpired
            // coupon hides the overlay; otherwise the invisible icon and text are shown.
            if(item.isExpired()){
                invisibleLayout.setVisibility(View.VISIBLE);
                expiredIcon.setVisibility(View.VISIBLE);
                invisibleIcon.setVisibility(View.GONE);
                overlayText.setText(activity.getResources().getString(R.string.menu_label_122));
            }else if(item.isVisible()){
                invisibleLayout.setVisibility(View.GONE);
            }else{
                expiredIcon.setVisibility(View.GONE);
                invisibleIcon.setVisibility(View.VISIBLE);
                overlayText.setText(activity.getResources().getString(R.string.invisible));
                invisibleLayout.setVisibility(View.VISIBLE);
            }
            textViewOptions.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The menu is rebuilt on each tap, so the first entry's title matches the
                    // coupon's current visibility.
                    PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    popup.inflate(R.menu.coupon_actions);
                    if(item.isVisible()){
                        popup.getMenu().getItem(0).setTitle(activity.getResources().getString(R.string.set_invisible));
                    }else{
                        popup.getMenu().getItem(0).setTitle(activity.getResources().getString(R.string.set_visible));
                    }
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item1) {
                            // A new manager is made on each menu click; the visibility path sends
                            // its request through it.
                            couponManager manager = new couponManager(activity, AdminCouponsAdapter.this);
                            int id=item1.getItemId();
                            switch (id){
                                case R.id.menuDelete:
                                    // Coupons with orders cannot be deleted: an error message is
                                    // shown and no request is sent.
                                    if(item.isHeveOrders()){
                                        appHelpers.mess(activity, (ViewGroup) v.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.cant_delete_paid_coupon), "error", false);
                                    }else {
                                        new AlertDialog.Builder(activity)
                                                .setTitle(activity.getResources().getString(R.string.delete_coupon))
                                                .setMessage(activity.getResources().getString(R.string.confirm_delete_coupon))
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // The context is stored only after confirmation,
                                                        // right before the request, so the reply acts on
                                                        // this row.
                                                        lastItem = item;
                                                        lastPosition = position;
                                                        ((MyApp) activity).showPB("");
                                                        new couponManager(activity, AdminCouponsAdapter.this).deleteCoupon(item.getRecordId());
                                                    }
                                                })
                                                .setNegativeButton(android.R.string.no, null).show();
                                    }
                                    break;
                                case R.id.menuVisible:
                                    // Saves the row's overlay and first menu entry for the reply.
                                    // The request sends "0" to hide a visible coupon and "1" to
                                    // show a hidden one.
                                    lastItem = item;
                                    lastPosition = position;
                                    lastLayout=invisibleLayout;
                                    lastMenuItem=popup.getMenu().getItem(0);
                                    ((MyApp) activity).showPB("");
                                    manager.hideCoupon(item.getRecordId(), (item.isVisible()) ? "0" : "1");
                                    break;
                            }

                            return false;
                        }
                    });
                    //displaying the popup
                    MenuBuilder menuBuilder =(MenuBuilder) popup.getMenu();
                    // Displays the popup's own MenuBuilder through a MenuPopupHelper so the icons
                    // can be forced visible. Item clicks still reach the listener set on the
                    // popup, because that listener is attached to the same menu.
                    MenuPopupHelper optionsMenu = new MenuPopupHelper(activity, menuBuilder, textViewOptions);
                    optionsMenu.setForceShowIcon(true);
                    optionsMenu.setGravity(Gravity.END);
                    optionsMenu.show();
                }
            });
            // Tints the edit icon on each bind, as with the overlay icons above.
            appHelpers.changePngColor(ic_pencil,ContextCompat.getColor(activity, R.color.adminBlueDark));
            }
        }
    }
}
