/*
 * Feeds a RecyclerView with rows built from a list of PTBizLevelData, inflating a layout chosen by
 * the caller and filling each row in MyHolder.bindList. The views a row has depend on that layout,
 * so the holder null-checks its optional views before using them. Each row's look depends on the
 * public fields modID and displayAvatar, which callers set on the adapter and every holder reads
 * when it binds, and on theme colors from BizProperty.themeObject. Clicks and long clicks on a row
 * go to the two listeners with the bound item, while addItem, update and clear change the list and
 * notify the view.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

public class ListRecyclerAdapter extends RecyclerView.Adapter<ListRecyclerAdapter.MyHolder> {

	/**
	 * Held by reference, not copied, so the caller's list and this adapter see each other's
	 * changes, and addItem, update and clear change the caller's list too.
	 */
	private ArrayList<PTBizLevelData> levelsList;
	private Activity activity;
	private final OnItemClickListener listener;
	private final OnItemLongClickListener longListener;
	public myImageLoader imageLoader;
	/**
	 * Compared against "4" and "24" in bindList to choose the flag, header color, description and
	 * image rules; any other value, including the default "0", takes the generic path.
	 */
	public String modID = "0";
	/**
	 * Only read when modID is neither "4" nor "24"; when false the row image is hidden and
	 * itemSpace is shown instead.
	 */
	public boolean displayAvatar;
	/**
	 * Inflated for every row; bindList uses txtHeader, txtDescription and imgButton without null
	 * checks, and uses secondBackImage and flahOnImage whenever firstBackImage is present, so any
	 * layout passed here must contain them.
	 */
	private int layoutID;
	
	public ListRecyclerAdapter(Activity activity
											, ArrayList<PTBizLevelData> levelsList
											, int layoutID
											, OnItemClickListener listener
											, OnItemLongClickListener longListener) {
		
		this.levelsList = levelsList;
		this.activity = activity;
		this.listener = listener;
		this.longListener = longListener;
		this.layoutID = layoutID;
		
		// One loader per adapter, shared by every holder because MyHolder is an inner class and
		// reads it through the adapter.
		imageLoader = new myImageLoader(activity);
		
	}

	@Override
	public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		// The parent is passed so its layout params apply, but attachToRoot is false because
		// RecyclerView attaches the row itself.
		View v = LayoutInflater.from(activity)
				.inflate(layoutID,parent,false);

		return new MyHolder(v);

	}

	@Override
	public void onBindViewHolder(final MyHolder holder, final int position) {

		// bindList registers new click handlers on every bind, so a recycled row always reports
		// the item it currently shows.
		holder.bindList(levelsList.get(position),listener, longListener);
		
	}

	@Override
	public int getItemCount() {

		return levelsList.size();

	}

	// ==========================================================================
	// MY HOLDER
	// ==========================================================================
	class MyHolder extends RecyclerView.ViewHolder {
		
		public RelativeLayout cellLayout;
		TextView txt;
		TextView txtDescription;
		ImageView img;
		ImageView playOnVideo;
		ImageView shareVideo;
		LinearLayout listSaperator;
		LinearLayout itemSpace;
		LinearLayout firstBackImage;
		LinearLayout secondBackImage;
		LinearLayout flahOnImage;
		
		MyHolder(View v) {
			super(v);
			
			cellLayout = (RelativeLayout) v.findViewById(R.id.cellLayout);
			txt = (TextView) v.findViewById(R.id.txtHeader);
			txtDescription = (TextView) v.findViewById(R.id.txtDescription);
			img = (ImageView) v.findViewById(R.id.imgButton);
			playOnVideo = (ImageView) v.findViewById(R.id.playOnVideo);
			shareVideo = (ImageView) v.findViewById(R.id.shareVideo);
			listSaperator = (LinearLayout) v.findViewById(R.id.listSaperator);
			itemSpace = (LinearLayout) v.findViewById(R.id.itemSpace);
			firstBackImage = (LinearLayout) v.findViewById(R.id.firstBackImage);
			secondBackImage = (LinearLayout) v.findViewById(R.id.secondBackImage);
			flahOnImage = (LinearLayout) v.findViewById(R.id.flahOnImage);
			
		}

		/**
		 * Because MyHolder is non-static, it reads the adapter's current modID, displayAvatar,
		 * imageLoader and activity at each bind, so changing those fields affects rows bound
		 * afterwards.
		 */
		void bindList(final PTBizLevelData item, final OnItemClickListener listener, final OnItemLongClickListener longListener) {

			// =================================================================
			// FLAG & SHADOW
			// =================================================================
			if (firstBackImage != null){
				
				// Handle VIDEO and PHOTO flags
				if (modID.equals("24") && item.getLd_nextViewType().equals("YouTube")) {
					
					// A YouTube item when modID is "24" hides the stacked back layers and shows
					// the play and share icons; every other case does the opposite.
					firstBackImage.setVisibility(View.GONE);
					secondBackImage.setVisibility(View.GONE);
					
					if (playOnVideo != null) playOnVideo.setVisibility(View.VISIBLE);
					if (shareVideo != null) shareVideo.setVisibility(View.VISIBLE);
					
				} else {
					
					firstBackImage.setVisibility(View.VISIBLE);
					secondBackImage.setVisibility(View.VISIBLE);
					
					if (playOnVideo != null) playOnVideo.setVisibility(View.GONE);
					if (shareVideo != null) shareVideo.setVisibility(View.GONE);

					// Handle flags & shadow
					firstBackImage.setRotation(3);
					// With the 3-degree rotation above, the two back layers sit at 3 and 6
					// degrees, fanned out behind the image.
					secondBackImage.setRotation(6);
					
					GradientDrawable gd = new GradientDrawable();
					gd.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color1())); // Changes this drawbale to use a single color instead of a gradient
					gd.setStroke(1, appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
					gd.setColor(Color.WHITE);

					// One drawable instance, white with a one-pixel stroke from the translated
					// theme color 2, backs both layers.
					appHelpers.setBackgroundDrawableToObject(firstBackImage,gd);
					appHelpers.setBackgroundDrawableToObject(secondBackImage,gd);
					
				}

				// Handle play on video theme color
				flahOnImage.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
				// The overlay runs in both branches, taking theme color 2 at 60 percent opacity.
				flahOnImage.setAlpha(0.6f);

			}

			// =================================================================
			// HEADER
			// =================================================================
			
			String videoTitle = item.getLd_header().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
			
			// SVG share
			if (shareVideo != null) {
				
				// The share icon comes from the themeUrl session value plus the theme name, with a
				// theme/<name> folder, theme color 1 and 36 by 36 passed to the loader.
				imageLoader.DisplaySVG(String.format("%s/templates/%s/share.svg"
																			, appHelpers.getSession("themeUrl", activity)
																			, BizProperty.themeObject.getBiz_theme_name())
																			, "share.svg"
																			, shareVideo
																			, String.format("theme/%s", BizProperty.themeObject.getBiz_theme_name())
																			, BizProperty.themeObject.getBiz_theme_color1()
																			, 36
																			, 36);
				
				// item that should be shared
				shareVideo.setTag(item.getMd_link());
				// The title is captured from this bind while the link is read back from the tag at
				// click time; both come from the same bind because the listener is replaced on
				// every bind.
				shareVideo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						String copyLink = v.getTag().toString();
						appHelpers.onShareClick(activity, videoTitle, copyLink, videoTitle, copyLink);

					}
				});
				
			}
			
			// Handle saperator
			if (listSaperator != null) listSaperator.setBackgroundColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
					
			// Header text
			if (!videoTitle.equals("")) {

				// videoTitle was trimmed and had backslash-escaped quotes unescaped, so a header
				// of "  it\'s  " shows as it's, and a header of only spaces hides the view.
				txt.setVisibility(View.VISIBLE);
				txt.setText(videoTitle);
				// Modes "4" and "24" color the header with theme color 1; all others use theme
				// color 2.
				if (modID.equals("4") || modID.equals("24")) txt.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color1()));
				else txt.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
				
			}
			else txt.setVisibility(View.GONE);

			// =================================================================
			// DESCRIPTION
			// =================================================================
			String desc = item.getLd_desc().trim();

			// Handle YOUTUBE and PHOTO gallery
			if (item.getLd_nextViewType().equals("YouTube") || item.getLd_nextViewType().equals("Gallery")) {

				// Trace: in mode "4" a YouTube or Gallery item shows its photo count, such as "(12
				// <photos>)"; in mode "24" only a Gallery item is replaced, using the same count
				// with the videos label, so a YouTube item keeps its raw description.
				if (modID.equals("4")) desc = String.format("(%s %s)", Integer.valueOf(item.getMd_photos()), activity.getResources().getString(R.string.photos));
				if (modID.equals("24") && !item.getLd_nextViewType().equals("YouTube")) desc = String.format("(%s %s)", Integer.valueOf(item.getMd_photos()), activity.getResources().getString(R.string.videos));

			}
			else {

				// For items that are neither YouTube nor Gallery, mode "4" shows the album count
				// and mode "24" shows both counts; for example, 3 albums and 12 photos give "(3
				// <albums>, 12 <videos>)".
				if (modID.equals("4")) desc = String.format("(%s %s)", Integer.valueOf(item.getMd_albums()), activity.getResources().getString(R.string.albums));
				if (modID.equals("24")) desc = String.format("(%s %s, %s %s)", Integer.valueOf(item.getMd_albums()), activity.getResources().getString(R.string.albums) , Integer.valueOf(item.getMd_photos()), activity.getResources().getString(R.string.videos));

			}

			// The unescaping runs after the replacements, so it also covers the raw ld_desc when
			// no rule applied.
			desc = desc.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

			// Only a raw description that is empty after trimming can hide the view, since the
			// formatted counts are never empty.
			if (!desc.equals("")) {

				txtDescription.setVisibility(View.VISIBLE);
				txtDescription.setText(desc);
				if (modID.equals("4") || modID.equals("24")) txtDescription.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color1()));
				else txtDescription.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));

			}
			else txtDescription.setVisibility(View.GONE);

			// =================================================================
			// IMAGE
			// =================================================================			
			String img_name = item.getLd_icon().trim();
			
			// Report image doesn't exist in level icon, use the first image in the modules data
			if (img_name.trim().equals("")) img_name = item.getMd_first_img().trim();

			// The gallery modes request a 200 by 124 image from talnonorUrl/bizImages/<name>,
			// stored under bizImages/<biz_id>; they fall back to gallery_placeholder when neither
			// the icon nor the first module image is set.
			if (modID.equals("4") || modID.equals("24")) {

				if (!img_name.equals(""))
					// Display video or photo gallery picture
					imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s"
																													, appHelpers.getSession("talnonorUrl", activity)
																													, img_name)
																													, img_name)
																													, activity
																													, img
																													, String.format("bizImages/%s", BizProperty.bizGeneralInfoData.getBiz_id())
																													, 200
																													, 124
																													, false);
				else {
					
					if (modID.equals("4") || (!modID.equals("4") && !item.getLd_nextViewType().equals("YouTube")))
						// No photo was uploaded to the gallery
						img.setImageResource(R.drawable.gallery_placeholder);
					else
						// No video link was uploaded to the video gallery
						img.setImageResource(R.drawable.gallery_placeholder);	
					
				}

			}
			else {

				// Handle AVATAR
				if (displayAvatar){
					
					// Avatar rows request the same kind of URL at 100 by 100 and use list_no_image
					// when no name is available.
					if (!img_name.equals(""))
						// Display normal pic
						imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s"
																														, appHelpers.getSession("talnonorUrl", activity)
																														, img_name)
																														, img_name)
																														, activity
																														, img
																														, String.format("bizImages/%s", BizProperty.bizGeneralInfoData.getBiz_id())
																														, 100
																														, 100
																														, false);
					else
						img.setImageResource(R.drawable.list_no_image);

				} else {
					
					// Without avatars, the image is removed from the layout and the optional
					// itemSpace spacer takes its place.
					img.setVisibility(View.GONE);
					
					if (itemSpace != null) itemSpace.setVisibility(View.VISIBLE);
					
				}

			}

			// The item is captured from this bind, so a recycled row reports its current item.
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
					
					// Returning false reports the long click as unconsumed, so the view's default
					// long-click handling may still run after the listener.
					return false;
				}
			});

		}

	}

	public interface OnItemClickListener {

		void onItemClick(PTBizLevelData item);

	}
	
	public interface OnItemLongClickListener{
		
		void onItemLongClick(PTBizLevelData item);
		
	}

	/**
	 * Appends, then notifies only the new last position; with 5 items already, the new row is
	 * position 5.
	 */
	public void addItem(PTBizLevelData data) {

		levelsList.add(data);
		notifyItemInserted(levelsList.size() - 1);

	}

	public void update(ArrayList<PTBizLevelData> data) {

		// The items are copied before the caller's list is cleared, so passing this adapter's own
		// list as data keeps its items.
		ArrayList<PTBizLevelData> copy = new ArrayList<PTBizLevelData>(data);

		levelsList.clear();

		levelsList.addAll(copy);

		// Nothing is diffed, so every visible row is bound again.
		notifyDataSetChanged();

	}

	public void clear() {

		// Empties the shared list, which is also the caller's list passed to the constructor.
		levelsList.clear();

		notifyDataSetChanged();

	}

}
