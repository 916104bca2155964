/*
 * A BaseAdapter for a grid of modules that builds one cell per PTBizModData from layout_menu_grid
 * and reuses cells through a ViewHolder stored as the view tag. Each cell shows an icon and a name
 * colored with theme color 2. When the module picture name contains "mod", the icon is a themed
 * SVG chosen by module id. Otherwise a module image is displayed from its URL, and that URL is
 * also passed to SaveImageFromUrl.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.PTBizModData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

public class MenuGridAdapter extends BaseAdapter {
	
	private Activity activity;
	/**
	 * Static, so each new adapter replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater;
	ArrayList<PTBizModData> modulesList = new ArrayList<PTBizModData>();
	
	public boolean isScrolling;
	public boolean activitySwitchFlag = false;
	/**
	 * Holds the view of the latest getView call and is reassigned on every call.
	 */
	View vi;
	public myImageLoader imageLoader;

	public MenuGridAdapter(Activity a, ArrayList<PTBizModData> d) {

		activity = a;
		modulesList = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader= new myImageLoader(activity);
		
	}

	public int getCount() {
		
		return modulesList.size();
		
	}

	public Object getItem(int position) {
		
		// Returns the position itself rather than the module object, so getItem(3) gives the
		// Integer 3.
		return position;
		
	}

	public long getItemId(int position) {
		
		return position;
		
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		vi = convertView;
		
		ViewHolder holder;
		
		// A cell is inflated and its views looked up only when no recycled view is offered;
		// recycled cells reuse the holder from their tag.
		if (convertView == null) {

			// With a null parent, the root layout's own layout_ attributes are not applied to the
			// cell.
			vi = inflater.inflate(R.layout.layout_menu_grid, null);

			holder = new ViewHolder();

			holder.layoutGrid = (LinearLayout) vi.findViewById(R.id.layoutGridbtn);
			holder.imgGrid = (ImageView) vi.findViewById(R.id.imgGridInflater);
			holder.txtGrid = (TextView) vi.findViewById(R.id.griditemtext);
			holder.image_shadow = (RelativeLayout) vi.findViewById(R.id.image_shadow);
			
			vi.setTag(holder);
			
		}
		else {
			holder = (ViewHolder) vi.getTag();
		}

		PTBizModData temp = modulesList.get(position);

		// =======================================================
		// Image
		// =======================================================
		if (temp.getBiz_mod_pic().contains("mod") ){
			
			String biz_theme_name = BizProperty.themeObject.getBiz_theme_name();
			
			imageLoader.DisplayModeSVG(String.format("%s/templates/%s/mod%s.svg"
																			, appHelpers.getSession("themeUrl", activity)
																			, biz_theme_name
																			, temp.getBiz_mod_id())
																			, temp.getBiz_mod_id()
																			, holder.imgGrid
																			, String.format("theme/%s", biz_theme_name)
																			, BizProperty.themeObject.getBiz_theme_color3()
																			, 33
																			, 33
																			, true);
		}
		else {
			
			imageLoader.DisplayLocalImage(appHelpers.returnImageURL(String.format("%s/modimg/%s", appHelpers.getSession("talnonorUrl", activity), temp.getBiz_mod_pic()), temp.getBiz_mod_pic())
																					, holder.imgGrid
																					, String.format("modimg/%s", BizProperty.bizGeneralInfoData.getBiz_id())
																					, 100
																					, 100);
			
			// Save failures are printed and ignored, so the cell still shows whatever
			// DisplayLocalImage produced.
			try {
				imageLoader.SaveImageFromUrl(appHelpers.returnImageURL(String.format("%s/modimg/%s", appHelpers.getSession("talnonorUrl", activity), temp.getBiz_mod_pic()), temp.getBiz_mod_pic())																														
																						, String.format("modimg/%s", BizProperty.bizGeneralInfoData.getBiz_id()));
			} catch (Exception e) {e.printStackTrace();}
			
		}

		// Tags the icon with the module id, replacing any tag it had from an earlier position.
		holder.imgGrid.setTag(temp.getBiz_mod_id());
		
		// =======================================================
		// Name
		// =======================================================
		String name = temp.getBiz_mod_name().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
		// The name is trimmed and its backslash-escaped quotes unescaped before display.
		holder.txtGrid.setText(name);
		
		// ========================================================
		// Apply Theme colors
		// ========================================================
		holder.txtGrid.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
		
		return vi;
		
	}
	
	public static class ViewHolder {

		public LinearLayout layoutGrid;
		public TextView txtGrid;
		public ImageView imgGrid;
		public RelativeLayout image_shadow;
		
	}
	
}
