/*
 * Adapts a list of MarketDealObject to rows of a list-style view, using a layout looked up by name
 * at construction. Each row shows the business name, the sub-category, the deal title, an optional
 * discount badge, a rounded business icon and the deal image. Row views are reused through a
 * ViewHolder stored in the view's tag.
 */
package com.elroZo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.MarketDealObject;
import com.global.TalnonorApplication;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import java.util.ArrayList;

import ui.objects.RoundedCornersTransform;

class DealsHorizontalAdapter extends BaseAdapter {

    /**
     * Static, so it is shared by all instances and overwritten by each new adapter.
     */
    private static LayoutInflater inflater = null;

    private int innerViewID = 0;
    private ArrayList<MarketDealObject> dealsList;


    @Override
    public int getCount() {
        return dealsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the deal.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public DealsHorizontalAdapter(ArrayList<MarketDealObject> deals, String layout) {
        dealsList = deals;
        inflater = (LayoutInflater) TalnonorApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Resolves the layout name to its resource id; Resources.getIdentifier gives 0 when no
        // layout of that name exists.
        innerViewID = TalnonorApplication.getAppContext().getResources().getIdentifier(layout, "layout", TalnonorApplication.getAppContext().getPackageName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder holder;

        // Only a fresh row pays for inflation and findViewById; recycled rows reuse the cached
        // holder, so every field below must be set on every call to overwrite what the previous
        // row left.
        if (rowView == null) {

            // Inflated without a parent, so the root's XML layout params are not resolved against
            // one.
            rowView = inflater.inflate(innerViewID, null);

            holder                       = new ViewHolder();

            holder.featuredFavIcon       = ((ImageView) rowView.findViewById(R.id.featuredFavIcon));
            holder.featuredFavAppName    = ((TextView)  rowView.findViewById(R.id.featuredFavAppName));
            holder.featuredFavAppCategory= ((TextView)  rowView.findViewById(R.id.featuredFavAppCategory));

            holder.dealImage             = ((ImageView) rowView.findViewById(R.id.dealImage));
            holder.dealTitle             = ((TextView)  rowView.findViewById(R.id.dealTitle));

            holder.discountText          = ((TextView) rowView.findViewById(R.id.discountText));
            holder.discaountWrapper      = ((RelativeLayout) rowView.findViewById(R.id.discaountWrapper));

            rowView.setTag(holder);
        }else{
            holder = (ViewHolder)rowView.getTag();
        }

        holder.featuredFavAppName.setText(appHelpers.stripSlashes(dealsList.get(position).getBiz_short_name()));
        holder.featuredFavAppCategory.setText(appHelpers.stripSlashes(dealsList.get(position).getSub_cat_name()));
        holder.dealTitle.setText(appHelpers.stripSlashes(dealsList.get(position).getDealTitle()));

        // An empty discount type hides the badge; the other branch must restore visibility because
        // a recycled row may have been hidden.
        if(dealsList.get(position).getDealDiscountType().equals("")){
            holder.discaountWrapper.setVisibility(View.GONE);
        }else{
            holder.discaountWrapper.setVisibility(View.VISIBLE);
            holder.discountText.setText(dealsList.get(position).getDealDiscountType());
        }

        // The icon is drawn through RoundedCornersTransform with 0.25.
        Picasso.with(TalnonorApplication.getAppContext()).load(dealsList.get(position).getBiz_icon()).transform(new RoundedCornersTransform(0.25f)).into(holder.featuredFavIcon);
        Picasso.with(TalnonorApplication.getAppContext()).load(dealsList.get(position).getDealImage()).into(holder.dealImage);

        return rowView;
    }

    public static class ViewHolder {

       public TextView featuredFavAppName;
       public TextView featuredFavAppCategory;
       public ImageView featuredFavIcon;

       public TextView dealTitle;
       public ImageView dealImage;

       public TextView discountText;

        public RelativeLayout discaountWrapper;



    }
}
