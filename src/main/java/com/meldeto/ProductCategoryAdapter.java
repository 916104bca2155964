/*
 * Shows product categories in a RecyclerView as rows with a name and an on/off switch that mirrors
 * each category's connected_to_product flag. Binding clears the switch listener, sets the checked
 * state and colors from the item, then attaches listeners so that only user actions write back to
 * the item. The on colors come from the session value appManagerColor, and the off colors are
 * fixed greys. Row taps and long presses pass the category to the caller's callbacks, and the
 * updated flags live on the objects held in the public categoryList.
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
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.MyHolder> {
	private Activity activity;
	// Public and shared with the caller; the switch click handler looks rows up in this list by
	// their bound position.
	public ArrayList<CategoryObject> categoryList = new ArrayList<CategoryObject>();
	public boolean activitySwitchFlag = false;
	private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    public myImageLoader imageLoader;
	public boolean isScrolling;
	// The caller chooses this row layout; it must hold a txtName view and an isActive view that is
	// a SwitchCompat.
	private int layoutID;
	// Provide a suitable constructor (depends on the kind of dataset)

	public ProductCategoryAdapter(Activity activityParam,
									ArrayList<CategoryObject> categoryListParam,
									int layoutSource,
									OnItemClickListener listener,
									OnItemLongClickListener longListener)
	{
		this.activity = activityParam;
		this.categoryList = categoryListParam;
		this.layoutID = layoutSource;
		this.listener = listener;
		this.longListener = longListener;
		imageLoader = new myImageLoader(this.activity);
	}
	// Create new views (invoked by the layout manager)
	@Override
	public ProductCategoryAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(this.activity).inflate(this.layoutID, parent, false);
		ProductCategoryAdapter.MyHolder vh = new ProductCategoryAdapter.MyHolder(v);
		return vh;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ProductCategoryAdapter.MyHolder holder, final int position) {
		final CategoryObject item = this.categoryList.get(position);
		holder.bindList(item, listener, longListener, position);
	}

	class MyHolder extends RecyclerView.ViewHolder
	{
		TextView txtName;
		public int pos;
		SwitchCompat isActive;

		MyHolder(View itemView)
		{
			super(itemView);

			txtName = (TextView) itemView.findViewById(R.id.txtName);
			isActive = (SwitchCompat) itemView.findViewById(R.id.isActive);

		}


		void bindList(final CategoryObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener, int position)
		{
			// name
			String name = item.getName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
			// The name has already had its backslash-escaped quotes restored, so a\'b shows as
			// a'b.
			txtName.setText(name);
			// register switch
			isActive.setOnCheckedChangeListener(null);
			if(item.isConnected_to_product())
			{
				// The listener from this holder's previous binding is cleared above, so
				// setChecked does not fire it.
				isActive.setChecked(true);

				// The thumb gets the manager color lightened by 0.10 and the track gets the plain
				// color, both applied with MULTIPLY. Both branches set the filters because a
				// recycled switch keeps the previous row's colors.
				isActive.getThumbDrawable().setColorFilter(appHelpers.lightenColor(Color.parseColor(appHelpers.getSession("appManagerColor")), 0.10f), PorterDuff.Mode.MULTIPLY);
				isActive.getTrackDrawable().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.MULTIPLY);
			}
			else
			{
				isActive.setChecked(false);
				isActive.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"), PorterDuff.Mode.MULTIPLY);
				isActive.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);
			}

			// This listener updates the switch colors and the bound item's state. It is set after
			// the programmatic setChecked calls above, so it follows user taps and drags.
			isActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Writes the new state to the bound item at once, so the flag matches the
					// switch even without the click handler below.
					item.setConnected_to_product(isChecked);
					if (isChecked)
					{
						isActive.getThumbDrawable().setColorFilter(appHelpers.lightenColor(Color.parseColor(appHelpers.getSession("appManagerColor")), 0.10f), PorterDuff.Mode.MULTIPLY);
						isActive.getTrackDrawable().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.MULTIPLY);
					}
					else
					{
						isActive.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"), PorterDuff.Mode.MULTIPLY);
						isActive.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);
					}
				}
			});

			// The tag holds the position this row was bound at and is replaced on every bind.
			isActive.setTag(Integer.valueOf(position));
			isActive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap toggles the switch before its click listener runs, so isChecked
					// already holds the new state; the list entry at the tagged position and the
					// bound item both receive it.
					int pos = Integer.valueOf(String.valueOf(v.getTag()));
					CategoryObject serv = ProductCategoryAdapter.this.categoryList.get(pos);
					SwitchCompat cb = (SwitchCompat) v;
					serv.setConnected_to_product(cb.isChecked());
					item.setConnected_to_product(cb.isChecked());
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
				public boolean onLongClick(View view) {
					longListener.onItemLongClick(item);
					// Returning false leaves the long press unhandled, so the row's click listener
					// can still run.
					return false;
				}
			});
		}
	}
	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return this.categoryList.size();
	}

	// Click listener interface
	public interface OnItemClickListener {
		void onItemClick(CategoryObject item);
	}
	// LongClick listener interface
	public interface OnItemLongClickListener {
		void onItemLongClick(CategoryObject item);
	}
}
