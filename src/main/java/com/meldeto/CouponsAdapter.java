/*
 * Binds coupon cards for a RecyclerView, coloured from the current business theme in
 * BizProperty.themeObject. onCreateViewHolder inflates the card and MyHolder caches its views.
 * bindList fills in the type, claim text, header and price button, then loads the coupon image. A
 * stored masked copy is used if one exists; otherwise the original is fetched on a new thread and
 * masked through appHelpers.draw on the UI thread. Taps and long presses pass the coupon to the
 * two listeners given to the constructor.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.PTCouponObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * RecyclerView adapter that draws one coupon card per PTCouponObject, using R.layout.layout_cupon.
 * workingOn is 0 for the business's coupons from the server and 1 for the coupons stored on the
 * device.
 */
@SuppressLint({"ParserError", "ParserError"})
public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.MyHolder> {

	private Activity activity;
	private ArrayList<PTCouponObject> couponsList = new ArrayList<PTCouponObject>();
	private final OnItemClickListener listener;
	private final OnItemLongClickListener longListener;

	public myImageLoader imageLoader;
	public boolean isScrolling;
	public boolean activitySwitchFlag = false;
	// Read on every bind, so changing it only affects rows that are shown already once they are
	// bound again.
	public int workingOn = 0;

	public CouponsAdapter(Activity activity, ArrayList<PTCouponObject> couponsList, OnItemClickListener listener, OnItemLongClickListener longListener) {

		this.activity = activity;
		this.couponsList = couponsList;
		this.listener = listener;
		this.longListener = longListener;
		imageLoader = new myImageLoader(activity);

	}

	@Override
	public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(activity).inflate(R.layout.layout_cupon, parent, false);

		return new MyHolder(v);

	}

	@Override
	public void onBindViewHolder(final MyHolder holder, final int position) {

		holder.bindList(couponsList.get(position), listener, longListener);

	}

	@Override
	public int getItemCount() {

		return couponsList.size();

	}

	public interface OnItemClickListener {

		void onItemClick(PTCouponObject item);

	}

	public interface OnItemLongClickListener {

		void onItemLongClick(PTCouponObject item);

	}

	class MyHolder extends RecyclerView.ViewHolder {

		private TextView cuponType;
		private TextView cuponClaimed;
		private TextView cuponHeader;
		private TextView btn_ok;
		private ImageView cuponImage;

		MyHolder(View v) {
			super(v);

			cuponType = (TextView) v.findViewById(R.id.cuponType);
			cuponClaimed = (TextView) v.findViewById(R.id.cuponClaimed);
			cuponHeader = (TextView) v.findViewById(R.id.cuponHeader);
			btn_ok = (TextView) v.findViewById(R.id.btn_ok);
			cuponImage = (ImageView) v.findViewById(R.id.cuponImage);
		}

		void bindList(final PTCouponObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener) {

			String type = item.getType().trim();
			cuponType.setText(type);
			cuponType.setVisibility(type.equals("") ? View.GONE : View.VISIBLE);
			// Color.parseColor throws IllegalArgumentException on a malformed value, so the theme
			// must hold valid colour strings before any row is bound.
			cuponType.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color1()));
			cuponType.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));

			// Stored coupons tell whether they were redeemed, server coupons how often they were claimed.
			if (workingOn == 1) {
				cuponClaimed.setText(item.getRedeemDate().equals("") ? "" : activity.getResources().getString(R.string.redeemed));
			}
			else {
				cuponClaimed.setText(String.format("%s %s", item.getNumberOfClaims().trim(), activity.getResources().getString(R.string.menu_label_116)));
			}
			cuponClaimed.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));

			cuponHeader.setText(item.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
			cuponHeader.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

			btn_ok.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color1()));
			btn_ok.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
			// A price of exactly "0" shows the menu_label_270 text; any other value is shown with
			// the currency, for example "25" becomes "25" followed by get_ess_currency().
			if (item.getPrice().equals("0")) {
				btn_ok.setText(activity.getResources().getString(R.string.menu_label_270));
			}
			else {
				btn_ok.setText(String.format("%s %s", item.getPrice(), BizProperty.get_ess_currency()));
			}

			// The masked image is cached as cup_<theme origin>_<file>, as on the personal zone.
			final String folder = String.format("bizImages/%s", BizProperty.bizGeneralInfoData.getBiz_id());
			final String imageUrl = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), item.getCouponImageName().trim()), item.getCouponImageName().trim());
			// Only the last path segment of the URL is kept, so a URL ending in /x.jpg with theme
			// origin 3 gives cup_3_x.jpg; the theme origin keeps copies made for different themes
			// apart.
			final String fileName = String.format("cup_%s_%s", BizProperty.themeObject.getBiz_theme_name_origin(), imageUrl.substring(imageUrl.lastIndexOf('/') + 1));

			// Cleared first so a reused row does not show the previous coupon's image while it
			// loads; the tag records which file this row now expects.
			cuponImage.setImageBitmap(null);
			cuponImage.setTag(fileName);
			if (imageLoader.fileExist(fileName, folder)) {
				try {
					// A failure while reading the stored copy is ignored and leaves the image
					// blank.
					cuponImage.setImageBitmap(imageLoader.getBitmapFromFolder(fileName, folder, 300, 188));
				}
				catch (Exception e) {}
			}
			else {
				// A new thread is started for each bind that misses the stored copy; only the
				// masking and the view update run on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Bitmap original = imageLoader.getBitmapUrlOrFile(imageUrl, folder, 300, 188);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (original != null) {
									// The row may have been rebound to another coupon meanwhile.
									Bitmap masked = appHelpers.draw(original, folder, fileName, R.drawable.coupon_mask_full, activity);
									if (fileName.equals(cuponImage.getTag())) {
										cuponImage.setImageBitmap(masked);
									}
								}
							}
						});
					}
				}).start();
			}

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener is replaced on every bind, so a reused row always reports the
					// coupon it currently shows.
					listener.onItemClick(item);
				}
			});

			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					longListener.onItemLongClick(item);
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});

		}

	}

}
