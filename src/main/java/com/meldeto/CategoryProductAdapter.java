/*
 * Binds a list of product objects into RecyclerView rows, each showing a name, an image or a
 * placeholder, and a switch for whether the product is connected to the category. The adapter
 * keeps the caller's list by reference and inflates the caller's layout for every row. Each
 * bindList call writes one product into a recycled holder and registers its listeners again, so
 * moving the switch writes the flag straight back into the shared product objects. Taps and long
 * presses on a row go to the two callbacks given at construction.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTProductObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class CategoryProductAdapter extends RecyclerView.Adapter<CategoryProductAdapter.MyHolder> {
	private Activity activity;
	private ArrayList<PTProductObject> productsList = new ArrayList<PTProductObject>();
	public boolean isScrolling;
	public boolean activitySwitchFlag = false;
	public myImageLoader imageLoader;
	// Layout resource inflated for every row; it must contain views with the ids txtName,
	// imgButton and isActive, which MyHolder looks up.
	private int layoutID;
	private final OnItemClickListener listener;
	private final OnItemLongClickListener longListener;

	public interface OnItemClickListener {
		void onItemClick(PTProductObject item);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(PTProductObject item);
	}

	public CategoryProductAdapter(Activity activity, ArrayList<PTProductObject> productListView, int layoutID, OnItemClickListener listener, OnItemLongClickListener longListener) {
		this.activity = activity;
		this.productsList = productListView;
		this.layoutID = layoutID;
		this.listener = listener;
		this.longListener = longListener;
		// One loader per adapter, bound to the activity and shared by all holders for row images.
		imageLoader = new myImageLoader(this.activity);
	}

	@Override
	public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		// Passing the parent gives the row its layout params, and attachToRoot is false because
		// RecyclerView attaches the row itself.
		View listItem = layoutInflater.inflate(layoutID, parent, false);
		return new MyHolder(listItem);
	}

	@Override
	public void onBindViewHolder(CategoryProductAdapter.MyHolder holder, int position) {
		// The position is passed so bindList can tag the switch with it for the click listener.
		holder.bindList(productsList.get(position), listener, longListener, position);
	}

	@Override
	public int getItemCount() {
		return productsList.size();
	}

	// Non-static inner class so holders can reach the adapter's activity, imageLoader and
	// productsList.
	class MyHolder extends RecyclerView.ViewHolder {
		TextView txtName;
		ImageView imgButton;
		public int pos;
		SwitchCompat isActive;

		MyHolder(View itemView) {
			super(itemView);
			txtName = itemView.findViewById(R.id.txtName);
			imgButton = itemView.findViewById(R.id.imgButton);
			isActive = itemView.findViewById(R.id.isActive);
		}

		void bindList(final PTProductObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener, int position) {
			txtName.setText(appHelpers.stripSlashes(item.getProductName()));

			// A product with an empty URL gets the placeholder; a null URL would throw here.
			if (!item.getProductImageUrl().isEmpty()) {
				imageLoader.DisplayLiveImage(item.getProductImageUrl(), activity, imgButton, 150, 100);
			} else {
				imgButton.setImageResource(R.drawable.gallery_placeholder);
			}

			// A recycled holder still carries the previous product's listener, and without this
			// the setChecked below would write this row's state into that other product.
			isActive.setOnCheckedChangeListener(null);
			if (item.isConnected_to_cat()) {
				isActive.setChecked(true);
				// The thumb uses the session color passed through lightenColor with 0.1f, the
				// track the raw color; Color.parseColor throws if the stored value is not a valid
				// color string.
				isActive.getThumbDrawable().setColorFilter(appHelpers.lightenColor(Color.parseColor(appHelpers.getSession("appManagerColor")), 0.1f), PorterDuff.Mode.MULTIPLY);
				isActive.getTrackDrawable().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.MULTIPLY);
			} else {
				isActive.setChecked(false);
				// Off state uses fixed grey tints, independent of the session color.
				isActive.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"), PorterDuff.Mode.MULTIPLY);
				isActive.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);
			}

			// Registered after setChecked, and the earlier bind's listener is cleared above, so the
			// bind itself runs no listener. It also keeps the item's flag when the thumb is dragged.
			isActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item.setConnected_to_cat(isChecked);
					if (isChecked) {
						isActive.getThumbDrawable().setColorFilter(appHelpers.lightenColor(Color.parseColor(appHelpers.getSession("appManagerColor")), 0.1f), PorterDuff.Mode.MULTIPLY);
						isActive.getTrackDrawable().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.MULTIPLY);
					} else {
						isActive.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"), PorterDuff.Mode.MULTIPLY);
						isActive.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);
					}
				}
			});

			// The tag holds the position at bind time; the click listener reads it to find the
			// product in productsList.
			isActive.setTag(position);
			isActive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer pos = (Integer) v.getTag();
					PTProductObject obj = productsList.get(pos);

					/* update product data */
					SwitchCompat status_chk = ((SwitchCompat) v);
					obj.setConnected_to_cat(status_chk.isChecked());
					item.setConnected_to_cat(status_chk.isChecked());
				}
			});

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(item);
				}
			});

			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					longListener.onItemLongClick(item);


					// Returning false leaves the long press unconsumed, so the click listener
					// above can still fire when the finger lifts.
					return false;
				}
			});
		}
	}
}
