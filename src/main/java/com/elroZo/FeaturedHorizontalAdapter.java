/*
 * Supplies the cells of the horizontal business grids on the featured screen. Each cell shows the
 * short name and sub-category with slashes stripped and a rounded-corner icon loaded by Picasso.
 * When the layout has a rating bar, the cell also shows stars tinted with the accent colour. The
 * cell layout is looked up by resource name when the adapter is built, and the name
 * "market_ranked_layout" switches the stars from user rating to rank.
 */
package com.elroZo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

class FeaturedHorizontalAdapter extends BaseAdapter {

    private ArrayList<MarketBizObject> bizList;
    private static LayoutInflater inflater = null;
    /**
     * Resolved from layoutPrefix with getIdentifier, which yields 0 when the app package has no
     * layout of that name.
     */
    private int innerViewID = 0;
    private boolean isRank;
    private String accentColor;
    public FeaturedHorizontalAdapter(ArrayList<MarketBizObject> bizInfoList, String layoutPrefix, String accentCol) {
        bizList = bizInfoList;
        inflater = (LayoutInflater) TalnonorApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        innerViewID = TalnonorApplication.getAppContext().getResources().getIdentifier(layoutPrefix, "layout", TalnonorApplication.getAppContext().getPackageName());
        accentColor = accentCol;
        // Only this exact name turns rank mode on; any other layout shows the user rating.
        if (layoutPrefix.equals("market_ranked_layout")){
            isRank = true;
        }
        else{
            isRank = false;
        }
    }

    @Override
    public int getCount() {
        return bizList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the business; click handlers look up the item in their
        // own list by position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new cell is inflated only when there is no recycled view; a recycled view carries its
        // ViewHolder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(this.innerViewID, null);
            holder = new ViewHolder();

            holder.featuredFavIcon = (ImageView) convertView.findViewById(R.id.featuredFavIcon);
            holder.featuredFavAppName = (TextView) convertView.findViewById(R.id.featuredFavAppName);
            holder.featuredFavAppCategory = (TextView) convertView.findViewById(R.id.featuredFavAppCategory);
            holder.bizinfoRating = (RatingBar) convertView.findViewById(R.id.bizinfoRating);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Layouts without a bizinfoRating view skip all star handling. In rank mode the rank is
        // halved, so a rank string of "8" gives 4 stars; otherwise the user rating string is used
        // as it is. Both strings must parse as floats.
        if (holder.bizinfoRating != null){
            //fill rating bar
            if (isRank){
                //rank is out of 10, so halve it for the rating bar
                holder.bizinfoRating.setRating(Float.parseFloat(bizList.get(i).getRank())/2);
            }
            else {
                //present it out of 5 cause rating is out of 5
                holder.bizinfoRating.setRating(Float.parseFloat(bizList.get(i).getUser_rating()));
            }
            // Layer 2 of the rating bar's progress drawable is the filled-star progress layer;
            // SRC_ATOP tints only its drawn pixels with the accent colour.
            LayerDrawable stars = (LayerDrawable) holder.bizinfoRating.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_ATOP);
        }
        holder.featuredFavAppName.setText(appHelpers.stripSlashes(bizList.get(i).getBiz_short_name()));
        holder.featuredFavAppCategory.setText(appHelpers.stripSlashes(bizList.get(i).getSub_cat_name()));
        Picasso.with(TalnonorApplication.getAppContext()).load(bizList.get(i).getBiz_icon()).transform(new RoundedCornersTransform(0.25f)).into(holder.featuredFavIcon);

        return convertView;
    }

    public static class ViewHolder {
        public ImageView featuredFavIcon;
        public TextView featuredFavAppName, featuredFavAppCategory;
        public RatingBar bizinfoRating;
    }
}
