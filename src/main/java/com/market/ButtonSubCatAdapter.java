/*
 * Uses the same button-grid pattern as the category adapter, but for subcategory maps: each button
 * shows the upper-cased "sub_cat_name" in the asset font. A tap first checks "biz_count". When it
 * is "0", an error toast with a string resource is shown and nothing opens. Otherwise the
 * subcategory id goes into the session and Main is started with the "bizlist" layout, the name,
 * the id and marketData.
 */
package com.market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.biz.dataManagement.MarketObject;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"ParserError", "ParserError"})
public class ButtonSubCatAdapter extends BaseAdapter
{

	private Activity activity;
	// Each map needs "sub_cat_name", "sub_cat_id" and "biz_count" string values. If any of them is
	// missing, the trim calls throw NullPointerException.
	ArrayList<HashMap<String, String>> subCategoryList = new ArrayList<HashMap<String, String>>();
	public boolean activitySwitchFlag = false;
	View vi;
	public boolean isScrolling;
	// Each adapter keeps its own inflater, taken from the activity it was constructed with.
	private LayoutInflater inflater = null;
	public  Typeface talnonorFont;
	// The owner assigns this after construction. It is read on each click, so a value set later
	// still reaches the launched screen.
	public  MarketObject marketData;
	public ButtonSubCatAdapter(Activity a, ArrayList<HashMap<String, String>> d)
	{
		activity = a;
		subCategoryList = d;
		talnonorFont=Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf" );
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return subCategoryList.size();
	}

	@Override
	public Object getItem(int position)
	{

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;  }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		vi = convertView;
		final ViewHolder holder;

		if (convertView == null) {

			vi = inflater.inflate(R.layout.button_layout, null);
			holder = new ViewHolder();

			holder.frmLayout = (FrameLayout) vi.findViewById(R.id.frameButton);
			holder.txt = (TextView) vi.findViewById(R.id.txtButton);

			vi.setTag(holder);

		} else {

			holder = (ViewHolder) vi.getTag();

		}
		holder.txt.setText(subCategoryList.get(position).get("sub_cat_name").trim().toUpperCase());
		holder.txt.setTypeface(talnonorFont);
		// The click handler reads the row from this tag rather than from getView's parameter, so
		// recycled rows open the subcategory they now display.
		holder.frmLayout.setTag(position);
		holder.frmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int position=(Integer) v.getTag();


				// The count is compared as text after trimming. For example, " 0 " or "0" shows
				// the toast, while "00" or "3" opens the list, because only the exact string "0"
				// matches.
				if(subCategoryList.get(position).get("biz_count").trim().equals("0"))
				{
					// show toast

					appHelpers.mess((Activity) v.getContext(),
							(ViewGroup)((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id),
							v.getResources().getString(R.string.menu_label_31),
							"error");
				}
				else {
					String sub_cat_id = subCategoryList.get(position).get("sub_cat_id").trim();

					// set session var
					appHelpers.setSession("SUB_CAT_ID", sub_cat_id, activity);

					Bundle extras = new Bundle();

					// launch
					Intent iniIntent = new Intent(activity, Main.class);

					// The key here is "SUB_CAT_ID", unlike the category adapter's "Cat_id", so the
					// receiving screen has to read this spelling.
					extras.putString("SUB_CAT_ID", sub_cat_id);
					extras.putString("TEXT", subCategoryList.get(position).get("sub_cat_name").trim());
					extras.putString("layout", "bizlist");

					// pass the obj
					extras.putSerializable("market_data",marketData);

					iniIntent.putExtras(extras);

					((Activity) v.getContext()).startActivityForResult(iniIntent, 1);
				}
			}
		}
		);
		return vi;
	}
	public static class ViewHolder
	{
		public TextView txt;
		public FrameLayout frmLayout;
	}

}
