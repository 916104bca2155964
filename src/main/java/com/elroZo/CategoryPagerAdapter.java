/*
 * Feeds a ViewPager one page per CategoryObject. Each page is inflated from the given layout and
 * shows the category's bundled asset image and name over a dark bottom gradient. Taps are reported
 * to the supplied listener with the item and its position. Pages are added to the container when
 * created and removed when destroyed, and isViewFromObject matches them because the page view
 * itself is the key object.
 */
package com.elroZo;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.global.TalnonorApplication;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import java.util.ArrayList;

public class CategoryPagerAdapter extends PagerAdapter {

    private ArrayList<CategoryObject> itemsList;
    private final OnItemClickListener listener;
    LayoutInflater inflater;
    int layout;

    /**
     * The list is kept by reference, so getCount reflects later changes to it; layout is a layout
     * resource id used for every page.
     */
    public CategoryPagerAdapter(ArrayList<CategoryObject> itemsList, int layout, OnItemClickListener listener) {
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
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The inflater comes from the application context, not the container's, and is fetched
        // again for every page.
        inflater = (LayoutInflater) TalnonorApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(layout, container, false);

        ImageView catImage                   = (ImageView) itemView.findViewById(R.id.categoryImage);
        TextView  catTitle                   = (TextView)  itemView.findViewById(R.id.catName);
        View      gradientBackgroundWrapper = itemView.findViewById(R.id.gradiantMarketWrapper);

        String imagePath = String.format("file:///android_asset/graphics/category/%s.jpg", itemsList.get(position).getId());

        Picasso.with(TalnonorApplication.getAppContext()).load(imagePath).into(catImage);

        catTitle.setText(itemsList.get(position).getName());

        if(gradientBackgroundWrapper!=null) {
            // Runs from fully transparent at the top to black with alpha 0xE6 at the bottom.
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x0000000, 0xE6000000});
            gradientDrawable.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientBackgroundWrapper, gradientDrawable);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the page is created, so a tap reports whatever item
                // sits at that index at click time.
                listener.onItemClick(itemsList.get(position), position);
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page layout's root must be a RelativeLayout for this cast to succeed.
        container.removeView((RelativeLayout) object);
    }

    public interface OnItemClickListener {
        void onItemClick(CategoryObject item, int position);
    }
}
