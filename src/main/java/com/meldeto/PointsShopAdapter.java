/*
 * Lists point-shop offers from a caller-supplied ArrayList in a RecyclerView, inflating each row
 * from a layout id chosen by the caller. Binding colors each card from the theme, loads the offer
 * image through myImageLoader and shows the offer's text and point cost. Taps on the card or on
 * its buy button both send the offer object to the same click callback, and long presses on the
 * card go to the long-click callback.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.PointsShopObject;
import com.talnonor.R;

import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.Random;

public class PointsShopAdapter extends RecyclerView.Adapter<PointsShopAdapter.MyHolder>
{
	private Activity activity;
	/**
	 * Replaced in the constructor by the caller's list, which is kept as is and not copied.
	 */
	private ArrayList<PointsShopObject> productList = new ArrayList<PointsShopObject>();
	public boolean activitySwitchFlag = false;
	private final OnItemClickListener listener;
	private final OnItemLongClickListener longListener;
	public Typeface talnonorFont;
	public myImageLoader imageLoader;
	public boolean isScrolling;
	/**
	 * This layout is inflated for every row. It must contain views with ids dealImage, dealTitle,
	 * buyNow, points, pointsLabel and card_view, because findViewById returns null for any that
	 * are missing and binding then fails.
	 */
	private int innerViewID = 0;
	Random random;
	// Provide a suitable constructor (depends on the kind of dataset)
	public PointsShopAdapter(Activity activityParam,
							 ArrayList<PointsShopObject> productListParam,
                             int innerViewIDParam,
							 OnItemClickListener listener,
							 OnItemLongClickListener longListener)
	{
		this.activity = activityParam;
		this.productList = productListParam;
		this.innerViewID = innerViewIDParam;
		imageLoader = new myImageLoader(this.activity);
		this.listener = listener;
		this.longListener = longListener;
		random = new Random();
	}

	// Create new views (invoked by the layout manager)
	@Override
	public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(this.activity).inflate(this.innerViewID, parent, false);
		MyHolder vh = new MyHolder(v);
		return vh;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(MyHolder holder, final int position) {
		holder.bindList(this.productList.get(position), listener, longListener);
	}

	class MyHolder extends RecyclerView.ViewHolder
	{
		ImageView dealImage;
		TextView dealTitle, buyNow, points, pointsLabel;
		public CardView card_view;

		MyHolder(View itemView)
		{
			super(itemView);
			this.dealImage = (ImageView)itemView.findViewById(R.id.dealImage);
			this.dealTitle = (TextView) itemView.findViewById(R.id.dealTitle);
			this.buyNow = (TextView) itemView.findViewById(R.id.buyNow);
			this.points = (TextView) itemView.findViewById(R.id.points);
			this.pointsLabel = (TextView) itemView.findViewById(R.id.pointsLabel);
			this.card_view = (CardView) itemView.findViewById(R.id.card_view);
		}


		void bindList(final PointsShopObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener)
		{
			// card view color
			this.card_view.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));
			// display image
			try
			{
				// Failures while loading the image are caught, and their message is logged only if
				// one exists, so the rest of the row still binds. The folder argument is
				// bizImages/ followed by the business id.
				imageLoader.DisplayImage(
						item.getImg(),
						activity,
						this.dealImage,
						String.format("%s%s", "bizImages/", BizProperty.bizGeneralInfoData.getBiz_id()),
						300,
						200,
						R.drawable.gallery_placeholder);
			}
			catch (Exception er)
			{
				if(er.getMessage() != null)
				{
					Log.e("error", er.getMessage());
				}
			}

			// Color.parseColor throws IllegalArgumentException for a theme color string it cannot
			// read, which stops the bind.
			this.buyNow.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
			// buyNow and the card send the same item to the same listener, so the callback cannot
			// tell which one was tapped.
			this.buyNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(item);
				}
			});
			this.dealTitle.setText(item.getText());
			this.dealTitle.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
			// The point count is turned into a String first, so setText gets text and does not
			// treat the int as a resource id.
			this.points.setText(String.valueOf(item.getPoints()));
			this.points.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

			this.pointsLabel.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
			this.card_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(item);
				}
			});

			this.card_view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					longListener.onItemLongClick(item);
					// Returning false leaves the long press unhandled, so the card's click
					// listener can still run afterwards.
					return false;
				}
			});
		}
	}
	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return productList.size();
	}

	// Click listener interface
	public interface OnItemClickListener {
		void onItemClick(PointsShopObject item);
	}
	// LongClick listener interface
	public interface OnItemLongClickListener {
		void onItemLongClick(PointsShopObject item);
	}
}
