/*
 * Supplies one ImageView, 150dp square, per module for a Gallery-based cover flow. The constructor
 * sizes the bitmap array from the map, so the map's keys must be "0" up to size minus one. setImg
 * fills that array with uploaded pictures. getView shows a loaded bitmap, or for a theme picture
 * draws the module's SVG from the theme templates. getView creates a new ImageView on every call
 * and ignores convertView.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.PTBizModData;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.Map;

/**
 * Cover flow adapter for the module menu: one image per module, the modules keyed by their
 * position as a string. setImg loads the module pictures and must run off the UI thread; the
 * caller then calls notifyDataSetChanged.
 */
@SuppressWarnings("deprecation")
public class CoverFlowAdapter extends BaseAdapter {

	private Activity activity;
	private Map<String, PTBizModData> modulesList;
	private Bitmap[] images;
	public myImageLoader imageLoader;

	public CoverFlowAdapter(Activity a, Map<String, PTBizModData> d) {

		activity = a;
		modulesList = d;
		// The array length sets getCount; a key missing from the map leaves that position an empty
		// image.
		images = new Bitmap[d.size()];
		imageLoader = new myImageLoader(activity);

	}

	/**
	 * Loads the uploaded module pictures into memory. Theme pictures ("mod" names) are SVGs drawn
	 * by getView instead.
	 */
	public void setImg() {

		for (int i = 0; i < images.length; i++) {
			PTBizModData temp = modulesList.get(String.valueOf(i));
			// Picture names containing "mod" are skipped, so their slots stay null and getView
			// takes the SVG branch for them.
			if (temp != null && !temp.getBiz_mod_pic().contains("mod")) {
				images[i] = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/modimg/%s", appHelpers.getSession("talnonorUrl", activity), temp.getBiz_mod_pic()), temp.getBiz_mod_pic())
																				, String.format("modimg/%s", BizProperty.bizGeneralInfoData.getBiz_id())
																				, 200
																				, 200);
			}
		}

	}

	public int getCount() {

		return images.length;

	}

	public Object getItem(int position) {

		return position;

	}

	public long getItemId(int position) {

		return position;

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView = new ImageView(activity);
		// The 150dp size is converted to pixels for the gallery item.
		imageView.setLayoutParams(new Gallery.LayoutParams(appHelpers.convertDpToPx(150), appHelpers.convertDpToPx(150)));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		PTBizModData temp = modulesList.get(String.valueOf(position));

		if (images[position] != null) {
			imageView.setImageBitmap(images[position]);
		}
		else if (temp != null && temp.getBiz_mod_pic().contains("mod")) {

			String biz_theme_name = BizProperty.themeObject.getBiz_theme_name();

			// The SVG path is themeUrl/templates/<theme name>/mod<module id>.svg; it is stored
			// under theme/<theme name> and given theme colour 3.
			imageLoader.DisplayModeSVG(String.format("%s/templates/%s/mod%s.svg"
																			, appHelpers.getSession("themeUrl", activity)
																			, biz_theme_name
																			, temp.getBiz_mod_id())
																			, temp.getBiz_mod_id()
																			, imageView
																			, String.format("theme/%s", biz_theme_name)
																			, BizProperty.themeObject.getBiz_theme_color3()
																			, 150
																			, 150
																			, true);
		}

		return imageView;

	}

}
