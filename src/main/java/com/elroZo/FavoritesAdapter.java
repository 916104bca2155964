/*
 * Drives a RecyclerView of favourite businesses. Each row is inflated from a layout the caller
 * supplies and shows the short name, the sub-category, an icon loaded by Picasso and an options
 * button tinted with the market's accent colour. Tapping the button opens a popup menu with three
 * entries, and the chosen one is reported through OnItemClickListener as "open", "uninstall" or
 * "restore", together with the item and its row position. The public marketData field must be
 * assigned before the first row is bound, because binding reads its accent colour.
 */
package com.elroZo;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.talnonor.R;

import devTools.appHelpers;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.MyHolder> {

    private Activity activity;

    private ArrayList<MarketBizObject> appsList = new ArrayList<>();

    public boolean activitySwitchFlag = false;

    /**
     * Receives every popup menu choice; the adapter itself performs no action on the item.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        /**
         * operation is one of "open", "uninstall" or "restore", matching the popup entry picked;
         * position is the adapter position captured when the row was bound.
         */
        void onItemClick(MarketBizObject item, int position, String operation);
    }

    /**
     * Layout resource inflated for every row; it must contain the bizIcon, bizName, bizCategory
     * and textViewOptions views that MyHolder looks up.
     */
    private int layoutID;

    //the following variable need to be public so that we can initialize and use them
    public boolean isScrolling;
    public MarketObject marketData;

    public FavoritesAdapter(Activity activity, ArrayList<MarketBizObject> props, int layoutID, OnItemClickListener listener) {
        this.activity = activity;
        // The list is kept by reference, not copied, so rows the owner removes from it disappear
        // from the screen once notifyDataSetChanged is called.
        this.appsList = props;
        this.layoutID = layoutID;
        this.listener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving the attaching to RecyclerView.
        final View view = LayoutInflater.from(activity).inflate(layoutID, parent, false);

        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bindList(appsList.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return appsList.size();
    }

    /**
     * Caches a row's child views once per inflated row, so binding does not repeat the
     * findViewById lookups.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        ImageView bizIcon, textViewOptions;
        TextView bizName;
        TextView bizCategory;
        public int pos;
        View masterView;

        MyHolder(View itemView) {
            super(itemView);
            bizIcon = (ImageView) itemView.findViewById(R.id.bizIcon);
            bizName = (TextView) itemView.findViewById(R.id.bizName);
            bizCategory = (TextView) itemView.findViewById(R.id.bizCategory);
            textViewOptions = (ImageView) itemView.findViewById(R.id.textViewOptions);
            masterView = itemView;
        }

        void bindList(final MarketBizObject item,final OnItemClickListener listener,final int position) {
            bizName.setText(item.getBiz_short_name());
            bizCategory.setText(item.getSub_cat_name());
            Picasso.with(activity).load(item.getBiz_icon()).into(bizIcon);

            //change the color of textViewOptions
            appHelpers.changePngColor(textViewOptions, Color.parseColor(marketData.getAccentColor()));

            // A fresh click listener replaces the previous one on each bind, so a recycled row
            // always reports the item and position it currently shows.
            textViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    popup.inflate(R.menu.favorites_actions);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.menuOpen:
                                    listener.onItemClick(item, position, "open");
                                    break;
                                case R.id.menuUninstall:
                                    listener.onItemClick(item, position, "uninstall");
                                    break;
                                case R.id.menuRestoreIcon:
                                    listener.onItemClick(item, position, "restore");
                                    break;
                            }
                            return false;
                        }
                    });

                    // The popup is shown through MenuPopupHelper over the same menu instead of
                    // through popup.show(); menu choices still arrive at the listener set above.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textViewOptions);
                    menuHelper.show();
                }
            });
        }
    }
}
