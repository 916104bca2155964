/*
 * Shows theme previews in a RecyclerView, loading each theme's third preview image with Picasso
 * and outlining the theme whose id equals currentTheme. After the caller sets currentTheme, rows
 * repaint only on a later bind or notify call, such as the one in update. Taps and long presses
 * pass the theme object to the caller's listeners, while addItem, update and clear change the
 * backing list and notify the view.
 */
package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.biz.dataManagement.PTBizThemeObject;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.myImageLoader;

import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.MyHolder> {
  /**
   * The caller's list itself, not a copy, so the caller and this adapter share every change.
   */
  private ArrayList<PTBizThemeObject> levelsList;
  private Activity activity;
  public myImageLoader imageLoader;
  private final OnItemClickListener listener;
  private final OnItemLongClickListener longListener;
  private int layoutID;
  public ThemeAdapter(Activity act, ArrayList<PTBizThemeObject> levels, int id, OnItemClickListener listener, OnItemLongClickListener longListener) {
    levelsList = levels;
    activity = act;
    this.listener = listener;
    this.longListener = longListener;
    layoutID = id;
    imageLoader = new myImageLoader(activity);
  }

  public String modID = "0";
  public String currentTheme = "";

  @Override
  public MyHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
    // This is our RowView
    View clientViewRow = LayoutInflater.from(activity).inflate(layoutID,parent,false);
    return new MyHolder(clientViewRow);
  }

  public void addItem(PTBizThemeObject event) {
    levelsList.add(event);
    // The new item is always appended, so its index is size minus one; adding to a list of two
    // themes notifies index 2.
    notifyItemInserted(levelsList.size() - 1);
  }

  @Override
  public void onBindViewHolder(MyHolder holder, int position) {
    holder.bindList(levelsList.get(position), position, listener, longListener);
  }

  @Override
  public int getItemCount() {
    return levelsList.size();
  }


  class MyHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    View masterView;
    LinearLayout themeBorder;


    MyHolder(View itemView) {

      super(itemView);

      masterView = itemView;

      imageView = (ImageView) itemView.findViewById(R.id.image);
      themeBorder = (LinearLayout) itemView.findViewById(R.id.themeBorder);
    }

    void bindList(final PTBizThemeObject item, int position,  final OnItemClickListener listener, final OnItemLongClickListener longListener)
    {

      // Positions 0 and 1 get 170 pixels of top padding and every other position resets it to 0,
      // because a recycled holder keeps whatever padding it had last.
      if(position == 0 || position == 1)
      {
        masterView.setPadding(0, 170, 0, 0);
      }
      else
      {
        masterView.setPadding(0, 0, 0, 0);
      }

      // Each theme must have at least three preview images, since index 2 is read here and get
      // throws for a shorter list.
      imageView.setTag(item.getPreviewImages().get(2));

      Picasso.with(activity).load(item.getPreviewImages().get(2)).into(imageView);

      // Compared with equals, so currentTheme must hold the same id string; the default empty
      // string marks no row unless a theme id is itself empty.
      if(item.getBiz_theme_id().equals(currentTheme))
      {
        themeBorder.setBackgroundColor(activity.getResources().getColor(R.color.adminBlueDark));
      }
      else{
        // Setting white explicitly clears a highlight a recycled holder may still carry.
        themeBorder.setBackgroundColor(activity.getResources().getColor(R.color.white));
      }




      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onItemClick(item);
        }
      });

      itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          longListener.onItemLongClick(item);
          // false leaves the long press unconsumed, so a normal click can follow it.
          return false;
        }
      });
    }


  }

  public interface OnItemLongClickListener {
    void onItemLongClick(PTBizThemeObject item);
  }

  public interface OnItemClickListener {
    void onItemClick(PTBizThemeObject item);
  }

  /**
   * The whole view is told to refresh, since the list is emptied and refilled in place.
   */
  public void update(ArrayList<PTBizThemeObject> AdminsList) {
    levelsList.clear();
    levelsList.addAll(AdminsList);
    notifyDataSetChanged();
  }

  public void clear() {
    levelsList.clear();
    notifyDataSetChanged();
  }
}
