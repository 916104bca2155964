/*
 * Binds product records to cells showing an image, title, price, an optional struck-through old
 * price with a sale badge, a variations hint and a wish-list heart. Every colour comes from the
 * global theme object and the business id from the global business info, so both must be loaded
 * before the first getView. Rows are recycled through a ViewHolder kept in the view tag, and each
 * bind sets the visibility of the optional widgets in both directions. The heart reads and writes
 * the wish list through wishListManager, keyed by business id, module id and row id.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class MobileShopMainAdapter extends BaseAdapter {

    public Typeface talnonorFont;
    public boolean isScrolling;
    Random r;
    View vi;
    public boolean activitySwitchFlag = false;
    public myImageLoader imageLoader;
    private ArrayList<PTBizLevelData> productList = new ArrayList<PTBizLevelData>();
    /**
     * Layout resource inflated for every new row. It must contain dealImage, dealTitle, dealPrice,
     * dealOldPrice, heartButton and card_view, while saleTextView and hasVariationsTitle may be
     * absent.
     */
    private int              innerViewID = 0;
    private Activity activity;

    /**
     * Static, so a single inflater is shared by all instances and replaced by each constructor.
     */
    private static LayoutInflater inflater = null;


    public MobileShopMainAdapter(Activity a,
                                 ArrayList<PTBizLevelData> products,
                                 int i) {
        activity = a;
        productList = products;


        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        innerViewID = i;
        imageLoader = new myImageLoader(activity);
        r = new Random();
    }


    public int getCount() {
        return productList.size();
    }


    public Object getItem(int position) {
        return position;

    }


    public long getItemId(int position) {
        return (long) position;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        vi = convertView;

        // Any exception while binding is printed, and the row is returned with whatever was set
        // before the failure. Examples are a theme colour string that Color.parseColor rejects or
        // a price that Float.parseFloat cannot read.
        try {
            final ViewHolder holder;
            if (convertView == null) {


                vi = inflater.inflate(innerViewID, null);


                holder = new ViewHolder();
                holder.itemImage = (ImageView) vi.findViewById(R.id.dealImage);
                holder.dealTitle = (TextView) vi.findViewById(R.id.dealTitle);
                holder.dealPrice = (TextView) vi.findViewById(R.id.dealPrice);
                holder.dealOldPrice = (TextView) vi.findViewById(R.id.dealOldPrice);
                holder.saleTextView = (TextView) vi.findViewById(R.id.saleTextView);
                holder.hasVariationsTitle = (TextView) vi.findViewById(R.id.hasVariationsTitle);
                holder.heartButton = (ImageView) vi.findViewById(R.id.heartButton);
                holder.card_view = (CardView) vi.findViewById(R.id.card_view);
                vi.setTag(holder);


            } else {
                holder = (ViewHolder) vi.getTag();
            }


            holder.card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

            // Image loading failures are caught on their own so a bad icon does not stop the title
            // and price from being bound.
            try {

                imageLoader.DisplayImage(productList.get(position).getLd_icon(), activity, holder.itemImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 200,R.drawable.gallery_placeholder);

            } catch (Exception e) {
                if (e.getMessage() != null)
                    Log.e("error", String.valueOf(e.getMessage()));
            }

            holder.dealTitle.setText(productList.get(position).getLd_header());
            holder.dealTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            holder.dealTitle.setText(productList.get(position).getLd_header());
            holder.dealTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            // When the product has attributes, the price is prefixed with the string resource
            // menu_label_390 followed by a space.
            String from ="";
            if(productList.get(position).getAtributesCount() > 0){
                from = String.format("%s ",activity.getResources().getString(R.string.menu_label_390));
            }


            // Locale.ENGLISH keeps a dot as the decimal separator. For example, no attributes,
            // price 19.5 and currency USD give 19.50 USD.
            holder.dealPrice.setText(String.format(Locale.ENGLISH,"%s%.2f %s", from,
                    Float.parseFloat(productList.get(position).getLd_price()), productList.get(position).getLd_currency()));

            // Compares the raw price strings, not numbers, so 10 and 10.00 count as different and
            // take the sale branch. Equal strings hide the old price and badge and show the price
            // in theme colour 3.
            if (productList.get(position).getLd_price().equals(productList.get(position).getLd_old_price())) {
                holder.dealOldPrice.setVisibility(View.GONE);
                // findViewById returned null here when the layout has no saleTextView, hence the
                // check.
                if (holder.saleTextView != null) {
                    holder.saleTextView.setVisibility(View.GONE);
                }
                holder.dealPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            } else {
                if (holder.saleTextView != null) {
                    holder.saleTextView.setVisibility(View.VISIBLE);

                    holder.saleTextView.setTextColor(Color.WHITE);
                    holder.saleTextView.setBackgroundColor(Color.RED);
                    holder.saleTextView.setText(activity.getResources().getString(R.string.menu_label_394));
                }


                holder.dealPrice.setTextColor(Color.RED);
                holder.dealOldPrice.setVisibility(View.VISIBLE);
                holder.dealOldPrice.setText(String.format(Locale.ENGLISH,"%.2f %s",
                        Float.parseFloat(productList.get(position).getLd_old_price()), productList.get(position).getLd_currency()));
                holder.dealOldPrice.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                // ORs the strike-through flag into the existing paint flags so the other flags on
                // the text are kept.
                holder.dealOldPrice.setPaintFlags(holder.dealOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Styled only when the layout has this view. It is shown with string menu_label_391
            // for products with attributes and hidden otherwise.
            if(holder.hasVariationsTitle != null){

                holder.hasVariationsTitle.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                if(productList.get(position).getAtributesCount() > 0){
                    holder.hasVariationsTitle.setVisibility(View.VISIBLE);
                    holder.hasVariationsTitle.setText(activity.getResources().getString(R.string.menu_label_391));
                }else{
                    holder.hasVariationsTitle.setVisibility(View.GONE);
                }
            }



            // The heart tint defaults to theme colour 2 transformed with the "33" argument. It
            // switches to theme colour 3 when the product is already in the wish list for this
            // business.
            int imageColor = appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(),"33");

            boolean exist = wishListManager.isInWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),productList.get(position).getLd_mod_id(),productList.get(position).getLd_row_id());
            if(exist){
                imageColor = Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3());

            }


            appHelpers.changePngColor(holder.heartButton,imageColor);
            // A new listener replaces the old one on each bind, so a recycled heart acts on the
            // current position. It re-reads the wish list at click time and toggles: either it
            // deletes the entry and returns to the default tint, or it adds the entry with the
            // level number and uses theme colour 3.
            holder.heartButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            boolean exist = wishListManager.isInWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),productList.get(position).getLd_mod_id(),productList.get(position).getLd_row_id());

                            if(exist){
                                wishListManager.deleteWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),productList.get(position).getLd_mod_id(),productList.get(position).getLd_row_id());
                                appHelpers.changePngColor(holder.heartButton,appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(),"33"));

                            }else{
                                wishListManager.setWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),productList.get(position).getLd_mod_id(),productList.get(position).getLd_row_id(),productList.get(position).getLd_level_no());
                                appHelpers.changePngColor(holder.heartButton,Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                            }
                        }
                    }

            );
        }catch (Exception e){
            e.printStackTrace();
        }




        return vi;
    }


    /**
     * Holds the row's child views in the view tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public CardView card_view;
        ImageView itemImage;
        TextView dealTitle;
        TextView dealPrice;
        TextView dealOldPrice;
        TextView saleTextView;
        TextView hasVariationsTitle;
        ImageView heartButton;

    }


}
