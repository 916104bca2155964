/*
 * Pages a ViewPager through image names or addresses held in a JSONArray, inflating one layout per
 * page and filling its categoryImage view. With an empty path each entry is loaded directly as an
 * address and pages are 0.9 wide. Otherwise each entry is resolved under the business image folder
 * and cached under path, and pages use the default width.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;
import devTools.myImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class ViewPagerAdapter extends PagerAdapter {
  LayoutInflater inflater;
  Activity activity;
  ImageView itemImage;

  int layout;

  public JSONArray itemsList = new JSONArray();
  myImageLoader imageLoader;

  public ViewPagerAdapter(Activity act, JSONArray list, int itemLayout, String path) {
    activity = act;
    itemsList = list;
    imageLoader = new myImageLoader(activity);
    layout = itemLayout;

    this.path = path;
  }

  /**
   * Field initializers run before the constructor body, so this empty default is overwritten by
   * the constructor's path.
   */
  String path = "";

  @Override
  public int getCount() {

    return itemsList.length();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return (view == object);
  }

  @Override
  public float getPageWidth(int position) {
    // With an empty path each page takes 0.9 of the pager width, so part of the next page shows;
    // otherwise PagerAdapter's default width is used.
    float nbItems = 0.9f; // You could display partial chunks of two pages for example.

    if(appHelpers.isNullOrEmpty(path)) {
      return nbItems;
    }
    else{


      return super.getPageWidth(position);
    }
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {

    // itemImage is a shared field overwritten for each page, so it only refers to the last page
    // built.
    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View itemView = inflater.inflate(layout, container,false);

    try{
      itemImage = (ImageView) itemView.findViewById(R.id.categoryImage);

      // A JSONException from a missing or non-string entry is caught below, and the page is still
      // added, only without an image.
      String itemSrcURL = itemsList.getString(position);

      if(appHelpers.isNullOrEmpty(path)) {
        Picasso.with(activity).load(itemSrcURL).into(itemImage);
      }
      else {
        itemSrcURL = appHelpers.returnImageURL(String.format("%s%s", appHelpers.getSession("talnonorUrl",activity), "/bizImages/" + itemSrcURL), itemSrcURL);

        try{
          // Loaded at 320 by 176 and cached under path.
          imageLoader.DisplayImage(itemSrcURL, activity, itemImage, path, 320, 176, false);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

      }
    }
    catch(JSONException jEx)
    {
      jEx.printStackTrace();
    }

    container.addView(itemView);
    // The page view itself is the key object, which isViewFromObject matches by identity.
    return itemView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // The page layout's root must be a RelativeLayout, or this cast throws.
    container.removeView((RelativeLayout) object);
  }

  public void notifyChange()
  {
    notifyDataSetChanged();
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
  }

  @Override
  public Parcelable saveState() {
    // Returning null here and ignoring restoreState means no page state survives recreation.
    return null;
  }
}
