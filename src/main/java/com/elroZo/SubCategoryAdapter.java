/*
 * RecyclerView adapter that shows one title row per CategoryObject in categoryList, each inflated
 * from the layout id passed to the constructor. Each bind removes backslash escapes from the name,
 * colours the row whose id equals selectedCategory with the market accent colour and every other
 * row black, and passes taps to the supplied OnItemClickListener.
 */
package com.elroZo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketObject;
import com.talnonor.R;

import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.MyHolder> {

    // The constructor stores the caller's list itself rather than a copy, so getItemCount follows
    // that list's size.
    public ArrayList<CategoryObject> categoryList = new ArrayList<CategoryObject>();
    public boolean activitySwitchFlag = false;
    // Compared with each item's id during binding; the matching row is highlighted.
    public int selectedCategory = 0;
    public boolean isScrolling;
    // Must be set before binding a row whose id equals selectedCategory, since that row reads its
    // accent colour from here.
    public MarketObject marketData;
    public myImageLoader imageLoader;
    private Activity activity;
    private int layoutID;
    private final OnItemClickListener listener;

    public SubCategoryAdapter(Activity activity, ArrayList<CategoryObject> catList, int layout, OnItemClickListener listener) {
        this.activity = activity;
        this.categoryList = catList;
        this.layoutID = layout;
        this.listener = listener;
        imageLoader = new myImageLoader(this.activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bindList(categoryList.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(CategoryObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(CategoryObject item);
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView elementTitle;
        public int pos;

        MyHolder(View v) {
            super(v);
            this.elementTitle = (TextView) v.findViewById(R.id.elementTitle);
        }


        void bindList(final CategoryObject item, final OnItemClickListener listener, int position) {

            // Turns backslash-quote pairs back into plain quotes after trimming; for example
            // Kid\'s becomes Kid's and \"Top\" becomes "Top".
            String catNAme = item.getName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            elementTitle.setText(catNAme);

            // The accent colour marks the selected category; every other row is reset to black so
            // a recycled view does not keep an old highlight.
            if (selectedCategory == item.getId()) {

                elementTitle.setTextColor(Color.parseColor(marketData.getAccentColor()));
            } else {
                elementTitle.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.black)));
            }

            // The click listener is set again on every bind so a recycled row reports the item it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

}
