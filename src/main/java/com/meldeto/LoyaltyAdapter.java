/*
 * Shows loyalty cards in a RecyclerView using layout_loyalty_card, and MyHolder.bindList fills
 * each row from a PTLoyaltyObject. The program type decides the label above the card, the stamps
 * are shown as collected out of required, and colors come from BizProperty.themeObject. The card
 * image is loaded from a local file when one with the derived name exists. Otherwise a new thread
 * fetches it and hands off to the UI thread, which masks it and sets it on the row. Clicks and
 * long clicks pass the bound object to the two listeners.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.PTLoyaltyObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class LoyaltyAdapter extends RecyclerView.Adapter<LoyaltyAdapter.MyHolder> {
	
	private Activity activity;
	// The initial empty list is replaced in the constructor, so the adapter shares the caller's
	// list rather than owning a copy.
	private ArrayList<PTLoyaltyObject> cardssList = new ArrayList<PTLoyaltyObject>();
	private final OnItemClickListener listener;
	private final OnItemLongClickListener longListener;
	
	public myImageLoader imageLoader;
	public boolean isScrolling;
	public boolean activitySwitchFlag = false;
	public int index = 0;
	
	public LoyaltyAdapter(Activity activity, ArrayList<PTLoyaltyObject> cardssList, OnItemClickListener listener, OnItemLongClickListener longListener) {
		
		this.activity = activity;
		this.cardssList = cardssList;
		this.listener = listener;
		this.longListener = longListener;
		// One loader per adapter, used by every holder through the inner class.
		imageLoader = new myImageLoader(activity);
		
	}
	
	@Override
	public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		// The parent is passed for layout params while the RecyclerView does the attaching.
		View v = LayoutInflater.from(activity)
				.inflate(R.layout.layout_loyalty_card,parent,false);

		return new MyHolder(v);
		
	}

	@Override
	public void onBindViewHolder(final MyHolder holder, final int position) {
		
		holder.bindList(cardssList.get(position), listener, longListener);
		
		
	}

	@Override
	public int getItemCount() {

		return cardssList.size();

	}
	
	// ==========================================================================
	// ON ITEM CLICK INTERFACE
	// ==========================================================================	
	public interface OnItemClickListener {

		void onItemClick(PTLoyaltyObject item);

	}
	
	// ==========================================================================
	// ON ITEM LONG CLICK INTERFACE
	// ==========================================================================	
	public interface OnItemLongClickListener {
		
		void onItemLongClick(PTLoyaltyObject item);
		
	}
	
	// ==================================================================
	// MY HOLDER
 	// ==================================================================
 	class MyHolder extends RecyclerView.ViewHolder {
 		
 		private TextView cardTypeObject;
		private TextView cardClaimed;
		private TextView cardHeader;
		private ImageView cardImage;
		private ImageView presentIcon;
		public RelativeLayout mainLayout;
		LinearLayout cardTypeWrapper;
 		
		MyHolder(View v) {
			super(v);
			
			cardTypeObject = (TextView) v.findViewById(R.id.cardType);
			cardClaimed = (TextView) v.findViewById(R.id.cardClaimed);
			cardHeader = (TextView) v.findViewById(R.id.cardHeader);
			cardImage = (ImageView) v.findViewById(R.id.cardImage);
			presentIcon = (ImageView) v.findViewById(R.id.presentIcon);
			mainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
			cardTypeWrapper = (LinearLayout) v.findViewById(R.id.cardTypeWrapper);
 		}
 		
 		void bindList(final PTLoyaltyObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener) {
 			
 		 // Card header
			String typeString = "";
			
 			presentIcon.setVisibility(View.GONE);
 			// A switch on a String throws NullPointerException when the program type is null; an
 			// unknown type falls to default and leaves the label empty.
 			switch (item.getProgram_type()) {
 			
 				case "plus"		:
 					// With 10 stamps and a reward of 1, the label reads "10 + 1".
 					typeString = String.format("%s + %s", item.getStamp_number(), item.getReward_number());
 					break;
 					
 				case "discount"	:
 					// The doubled percent sign prints a literal %, so 10 and 20 give "10 + 20%".
 					typeString = String.format("%s + %s%%", item.getStamp_number(), item.getReward_number());
 					break;
 			
 				case "gift"		:
 					
 					// presentIcon is hidden before the switch and only made visible here.
 					typeString = String.format("%s + ", item.getStamp_number());
 					
 					// Display gift icon
 					presentIcon.setVisibility(View.VISIBLE);
 					
 					// The prize icon comes from the theme templates folder and is passed the
 					// headerColor of theme color 1 and a 36 by 36 size.
 					imageLoader.DisplaySVG(String.format("%s/templates/%s/prize.svg"
 																				, appHelpers.getSession("themeUrl", activity)
 																				, BizProperty.themeObject.getBiz_theme_name())
 																				, "prize.svg"
 																				, presentIcon
 																				, String.format("theme/%s", BizProperty.themeObject.getBiz_theme_name())
 																				, appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1())
 																				, 36
 																				, 36);

 					break;

 				default :
 					break;

 			}
 			
 			cardTypeObject.setText(typeString);
 			
 			// With 3 stamps collected out of 10, this reads "3/10 " followed by the menu_label_386
 			// string.
 			cardClaimed.setText(String.format("%s/%s %s", item.getStamps(), item.getStamp_number(), activity.getResources().getString(R.string.menu_label_386)));
			 
 			// Trims the header and unescapes backslash-escaped quotes, so "  it\'s " shows as
 			// it's.
 			cardHeader.setText(String.format("%s", item.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
			 
 			// apply theme color
 			cardHeader.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
 			cardTypeObject.setTextColor(Color.parseColor(appHelpers.headerColor(BizProperty.themeObject.getBiz_theme_color1())));
 			// Theme color 3 fills the strip behind the type label, while headerColor picks the
 			// label's text color from theme color 1.
 			cardTypeWrapper.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
 			cardClaimed.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
 			
 			// Card image
 			String imageUrl = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), item.getImage().trim()), String.format("cup_%s", item.getImage().trim()));
 			// The name is "card_", the origin theme name, "_" and the last path segment of the
 			// image URL; for a URL ending in /bizImages/abc.png it becomes card_<theme>_abc.png,
 			// so each theme gets its own file name.
 			final String fileName = String.format("card_%s_%s", BizProperty.themeObject.getBiz_theme_name_origin(), imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.length()));
 			
 			// The tag records which card this holder was last bound to, for the check on the UI
 			// thread.
 			cardImage.setTag(fileName);
 			// Looks only in the business folder bizImages/<biz_id>; both the lookup and the load
 			// use 300 by 188.
 			if (imageLoader.fileExist(fileName, String.format("bizImages/%s", BizProperty.bizGeneralInfoData.getBiz_id()))) {
 				
 				// If loading fails, the exception is ignored and no bitmap is set on this bind.
 				try {
 					
 					cardImage.setImageBitmap(imageLoader.getBitmapFromFolder(fileName
 																										, String.format("bizImages/%s", BizProperty.bizGeneralInfoData.getBiz_id())
 																										, 300
 																										, 188));
 					
 				}
 				catch (Exception e) {}
 				
 			}
 			else {
 				
 				// Download new image
				new Thread(new Runnable() {
					
					// Each bind that misses the file starts its own thread; nothing cancels it
					// when the row is recycled, which is why the tag is compared before setting
					// the image.
					@Override
					public void run() {
						
							// Get image bitmap
							final Bitmap original = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/bizImages/%s"
																																													, appHelpers.getSession("talnonorUrl", activity)
																																														, item.getImage().trim())
																																														, item.getImage().trim())
																																														, String.format("bizImages/%s"
																																														, BizProperty.bizGeneralInfoData.getBiz_id())
																																														, 300
																																														, 188);
							
							// Waits half a second before handing off to the UI thread; an
							// interruption is ignored and the hand-off still happens.
							try { Thread.sleep(500); } catch (Exception e1) { }
							
							// Add image to the view
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									
									// Display image
									if (original != null) {
										
											// cardImage belongs to the holder, not to the
											// position, so the image is only set if the row still
											// shows this card. The masked result is also
											// what fills the cache that fileExist checks.
											Bitmap masked = appHelpers.draw(original
																												, String.format("bizImages/%s", BizProperty.bizGeneralInfoData.getBiz_id())
																												, fileName
																												, R.drawable.loyalty_mask_full
																												, activity);
											if (fileName.equals(cardImage.getTag())) {
												cardImage.setImageBitmap(masked);
											}
									}
									
								}
							});
							
					}
					
				}).start();

 			}
 			
 			// The listener gets the object captured from this bind.
 			itemView.setOnClickListener(new View.OnClickListener() {

 				@Override
 				public void onClick(final View view) {

 					listener.onItemClick(item);

 				}
 			});
 			
 			itemView.setOnLongClickListener(new View.OnLongClickListener() {
 				
 				@Override
 				public boolean onLongClick(View v) {
 					
 					longListener.onItemLongClick(item);
 					
 					// Returning false leaves the long click unconsumed, so the view's default
 					// long-click handling may still run.
 					return false;
 				}
 			});
 			
 			
 		}
 		
 	}
 	
}
