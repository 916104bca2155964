/*
 * Fills a grid or list with one text button per category map, each labelled with the upper-cased
 * category name in a font loaded from the app's assets. Tapping a button stores the category id as
 * a session value and opens Main with the "subcategory" layout. It passes the name, the id and the
 * marketData object the caller assigned to the public field. Button positions travel through view
 * tags, so a recycled row acts on the category it currently shows.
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
public class ButtonCategoryAdapter extends BaseAdapter
{

	// grid vars
	private Activity activity;
	// Each map must hold "cat_name" and "cat_id". A missing key returns null, and the trim call
	// then throws NullPointerException.
	ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();
	public MarketObject marketData;
	public Typeface talnonorFont;
	public boolean activitySwitchFlag = false;
	View vi;
	public boolean isScrolling;
	// Each adapter keeps its own inflater, taken from the activity it was constructed with.
	private LayoutInflater inflater = null;

	// construct
	public ButtonCategoryAdapter(Activity a, ArrayList<HashMap<String, String>> d)
	{
		activity = a;
		categoryList = d;
		talnonorFont=Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf" );
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Object getItem(int position)
	{

		// Returns the position itself, not the category map; callers that need the data read
		// categoryList directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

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
		holder.txt.setText(categoryList.get(position).get("cat_name").trim().toUpperCase());
		holder.txt.setTypeface(talnonorFont);
		// The listener reads its position from this tag at click time, so the value stays correct
		// when the row is recycled for another category.
		holder.frmLayout.setTag(position);
		holder.frmLayout.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													final int position=(Integer) v.getTag();
													String cat_id=categoryList.get(position).get("cat_id").trim();

													// set session var
													appHelpers.setSession("CAT_ID",cat_id,activity);

													Bundle extras = new Bundle();

													// launch
													Intent iniIntent = new Intent(activity, Main.class);

													extras.putString("Cat_id", cat_id);
													extras.putString("TEXT", categoryList.get(position).get("cat_name").trim());
													extras.putString("layout", "subcategory");

													// pass the obj
													extras.putSerializable("market_data",marketData);

													// The result uses request code 1. If the owner never
													// set marketData, the extras carry null under
													// "market_data".
													iniIntent.putExtras(extras);

													((Activity) v.getContext()).startActivityForResult(iniIntent, 1);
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
