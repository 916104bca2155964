/*
 * Shows product cells through a RecyclerView adapter. onCreateViewHolder inflates the layout given
 * to the constructor into a MyHolder, which looks up its views once, and onBindViewHolder hands
 * the record at the position to MyHolder.bindList. bindList applies theme colours, image, title,
 * price, sale state, variation hint and wish-list heart from the global BizInfo theme and business
 * data. It also wires taps and long taps on the whole cell to the two listener interfaces declared
 * at the end. Only image loading is wrapped in a try, so a bad colour string or price propagates
 * out of onBindViewHolder.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.models.wishListManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class MobileShopRecycleAdapter extends RecyclerView.Adapter<MobileShopRecycleAdapter.MyHolder> {

    public Typeface talnonorFont;
    public boolean isScrolling;
    Random r;
    public boolean activitySwitchFlag = false;
    public myImageLoader imageLoader;
    private ArrayList<PTBizLevelData> productList = new ArrayList<PTBizLevelData>();
    private int              innerViewID = 0;
    private Activity activity;
    /**
     * Receives the record of a tapped cell. It must be non-null if cells can be tapped, because
     * bindList calls it without a check.
     */
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;



    public MobileShopRecycleAdapter(Activity a,
                                    ArrayList<PTBizLevelData> products,
                                    int i, OnItemClickListener pressListener, OnItemLongClickListener pressLongListener ) {
        activity = a;
        productList = products;


        innerViewID = i;
        imageLoader = new myImageLoader(activity);
        this.listener = pressListener;
        this.longListener = pressLongListener;
        r = new Random();
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the RecyclerView as parent but attachToRoot false, so the root's layout
        // params resolve against the parent while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(activity).inflate(innerViewID, parent, false);
        return new MyHolder(view);

    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        // The holder is bound to the record object rather than the position, so the listeners set
        // in bindList report the record this holder showed at bind time.
        PTBizLevelData item = productList.get(position);
        holder.bindList(item, listener,longListener);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Inner rather than static, so it reads activity and imageLoader from the enclosing adapter.
     */
    class  MyHolder extends RecyclerView.ViewHolder {
        ImageView itemImage;
        TextView dealTitle;
        TextView dealPrice;
        TextView dealOldPrice;
        TextView saleTextView;
        TextView hasVariationsTitle;
        ImageView heartButton;
        public CardView card_view;


        /**
         * saleTextView and hasVariationsTitle may come back null when the layout lacks them, and
         * bindList checks both before use.
         */
        MyHolder(View itemView) {
            super(itemView);

            itemImage = (ImageView) itemView.findViewById(R.id.dealImage);
            dealTitle = (TextView) itemView.findViewById(R.id.dealTitle);
            dealPrice = (TextView) itemView.findViewById(R.id.dealPrice);
            dealOldPrice = (TextView) itemView.findViewById(R.id.dealOldPrice);
            saleTextView = (TextView) itemView.findViewById(R.id.saleTextView);
            hasVariationsTitle = (TextView) itemView.findViewById(R.id.hasVariationsTitle);
            heartButton = (ImageView) itemView.findViewById(R.id.heartButton);
            card_view = (CardView) itemView.findViewById(R.id.card_view);



        }

        void bindList(final PTBizLevelData item, final OnItemClickListener listener, final OnItemLongClickListener longListener) {



            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

            // Image failures are only logged, and only when they carry a message, so the remaining
            // fields still get bound.
            try {

                imageLoader.DisplayImage(item.getLd_icon(), activity, itemImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 200,R.drawable.gallery_placeholder);

            } catch (Exception e) {
                if (e.getMessage() != null)
                    Log.e("error", String.valueOf(e.getMessage()));
            }

            dealTitle.setText(item.getLd_header());
            dealTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            dealTitle.setText(item.getLd_header());
            dealTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            String from ="";
            if(item.getAtributesCount() > 0){
                from = String.format("%s ",activity.getResources().getString(R.string.menu_label_390));
            }


            // Locale.ENGLISH forces a dot decimal separator. With attributes, price 5 and currency
            // EUR, the text is the menu_label_390 string, a space, then 5.00 EUR.
            dealPrice.setText(String.format(Locale.ENGLISH,"%s%.2f %s", from,
                    Float.parseFloat(item.getLd_price()), item.getLd_currency()));

            // This is a string comparison, so 5 against 5.0 counts as a sale. That shows the red
            // price, the badge from menu_label_394 and the struck-through old price in the
            // transformed theme colour 2.
            if (item.getLd_price().equals(item.getLd_old_price())) {
                dealOldPrice.setVisibility(View.GONE);
                if (saleTextView != null) {
                    saleTextView.setVisibility(View.GONE);
                }
                dealPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            } else {
                if (saleTextView != null) {
                    saleTextView.setVisibility(View.VISIBLE);

                    saleTextView.setTextColor(Color.WHITE);
                    saleTextView.setBackgroundColor(Color.RED);
                    saleTextView.setText(activity.getResources().getString(R.string.menu_label_394));
                }


                dealPrice.setTextColor(Color.RED);
                dealOldPrice.setVisibility(View.VISIBLE);
                dealOldPrice.setText(String.format(Locale.ENGLISH,"%.2f %s",
                        Float.parseFloat(item.getLd_old_price()), item.getLd_currency()));
                dealOldPrice.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                // Adds strike-through on top of the existing paint flags instead of replacing
                // them.
                dealOldPrice.setPaintFlags(dealOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if(hasVariationsTitle != null){

                hasVariationsTitle.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                if(item.getAtributesCount() > 0){
                    hasVariationsTitle.setVisibility(View.VISIBLE);
                    hasVariationsTitle.setText(activity.getResources().getString(R.string.menu_label_391));
                }else{
                    hasVariationsTitle.setVisibility(View.GONE);
                }
            }


            // Listeners are replaced on every bind so a recycled holder reports its current item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onItemClick(item);

                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning false leaves the long press unconsumed, so the tap listener still
                    // runs when the finger lifts.
                    longListener.onItemLongClick(item);

                    return false;
                }
            });




            // Starts from theme colour 2 transformed with "33". It switches to theme colour 3 when
            // the record's module and row ids are already stored in the wish list for this
            // business.
            int imageColor = appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(),"33");

            boolean exist = wishListManager.isInWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),item.getLd_mod_id(),item.getLd_row_id());
            if(exist){
                imageColor = Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3());

            }


            appHelpers.changePngColor(heartButton,imageColor);
            // Checks the wish list again at click time rather than relying on the colour set
            // during binding. It then either deletes the entry and restores the faded tint, or
            // stores it with the level number and tints with theme colour 3.
            heartButton.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {



                           boolean exist = wishListManager.isInWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),item.getLd_mod_id(),item.getLd_row_id());

                           if(exist){
                               wishListManager.deleteWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),item.getLd_mod_id(),item.getLd_row_id());
                               appHelpers.changePngColor(heartButton,appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(),"33"));

                           }else{
                               wishListManager.setWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),item.getLd_mod_id(),item.getLd_row_id(),item.getLd_level_no());

                               appHelpers.changePngColor(heartButton,Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                           }
                       }
                   }

            );
        }



    }
    /**
     * Called with the record bound to a cell when that cell is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(PTBizLevelData item);
    }

    /**
     * Called with the bound record on a long press. The value onLongClick returns does not depend
     * on this call.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(PTBizLevelData item);
    }




}
