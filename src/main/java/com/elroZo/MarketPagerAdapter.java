/*
 * Builds each editors' choice page on demand: instantiateItem inflates the given layout, fills it
 * from the app at that position and adds it to the container. It returns the view itself as the
 * page key, which isViewFromObject then matches by identity and destroyItem removes. Images load
 * asynchronously through Picasso with the application context, and taps go to the listener passed
 * in, with the app and its page index.
 */
package com.elroZo;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * ViewPager adapter for the editors' choice apps: one page per app with its market image, icon,
 * name, sub-category and rating, and a click callback.
 */
public class MarketPagerAdapter extends PagerAdapter {

    /**
     * Held by reference, so getCount and the click handler read the caller's list as it currently
     * is.
     */
    private ArrayList<MarketBizObject> itemsList;
    private final OnItemClickListener listener;
    LayoutInflater inflater;
    int layout;

    public MarketPagerAdapter(ArrayList<MarketBizObject> itemsList, int layout, OnItemClickListener listener) {
        this.itemsList = itemsList;
        this.layout    = layout;
        this.listener  = listener;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Fetched again on every page build; the field only keeps the latest one.
        inflater = (LayoutInflater) TalnonorApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(layout, container, false);

        MarketBizObject app = itemsList.get(position);

        ImageView backdrop   = (ImageView) itemView.findViewById(R.id.backdrop);
        ImageView appIcon    = (ImageView) itemView.findViewById(R.id.featuredFavIcon);
        TextView  appName    = (TextView)  itemView.findViewById(R.id.featuredFavAppName);
        TextView  appCat     = (TextView)  itemView.findViewById(R.id.featuredFavAppCategory);
        RatingBar appRating  = (RatingBar) itemView.findViewById(R.id.bizinfoRating);
        View gradientWrapper = itemView.findViewById(R.id.gradiantMarketWrapper);

        // The background is optional: with no URL the backdrop keeps what the layout gives it.
        if (!appHelpers.isNullOrEmpty(app.getBackground())) {
            Picasso.with(TalnonorApplication.getAppContext()).load(app.getBackground()).into(backdrop);
        }
        Picasso.with(TalnonorApplication.getAppContext()).load(app.getBiz_icon()).transform(new RoundedCornersTransform(0.25f)).into(appIcon);

        appName.setText(appHelpers.stripSlashes(app.getBiz_short_name()));
        appCat.setText(appHelpers.stripSlashes(app.getSub_cat_name()));

        // The layout may leave out the rating bar; when present, a non-empty rating must be
        // numeric text, since Float.parseFloat throws otherwise, e.g. "4.5" sets a rating of 4.5.
        if (appRating != null && !appHelpers.isNullOrEmpty(app.getUser_rating())) {
            appRating.setRating(Float.parseFloat(app.getUser_rating()));
        }

        if (gradientWrapper != null) {
            // A top-to-bottom gradient between the two given colors, with square corners, becomes
            // the wrapper's background.
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x00000000, 0xE6000000});
            gradientDrawable.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientWrapper, gradientDrawable);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one this page was built for, so the tap reports that page's app
                // whichever page was shown before.
                listener.onItemClick(itemsList.get(position), position);
            }
        });

        // Adding the view is the adapter's job in instantiateItem, and the returned object must be
        // that same view for isViewFromObject to match it.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnItemClickListener {
        void onItemClick(MarketBizObject item, int position);
    }
}
