/*
 * Binds market feed records to list rows: each row shows a business icon, a body image or a
 * category asset, a headline, an elapsed-time label, a category name and a like count. The row
 * count comes from ArrayAdapter's own string list, which add fills, while each row's content is
 * read from responseFeed at the same position, so both must hold matching entries in the same
 * order. Live images load from URLs built on the session value talnonorUrl; category images load
 * from app assets. The public accentColor must hold a color string that Color.parseColor accepts
 * before any row is drawn.
 */
package com.news;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

public class ButtonFeedAdapter extends ArrayAdapter<String> {
	private Activity activity;
	private LinkedList<HashMap<String, String>> responseFeed;
	private myImageLoader imageLoader;
	public Typeface talnonorFont;
	private LayoutInflater inflater;
	/**
	 * Holds the row built by the latest getView call; it is reassigned on each call and returned
	 * at the end.
	 */
	View rowView;
	public String accentColor;

	public ButtonFeedAdapter(Activity a, LinkedList<HashMap<String, String>> d) {
		super(a, android.R.layout.simple_list_item_1);
		inflater = LayoutInflater.from(a);
		activity = a;
		imageLoader = new myImageLoader( activity);
		responseFeed = d ;
		talnonorFont = Typeface.createFromAsset(activity.getAssets(),"fonts/avantgargotitctregular.ttf");
	}


	public View getView(int position, View theView, ViewGroup parent) {

		rowView = theView;
		ViewHolder viewHolder;
		// A null view means there is no recycled row, so a new row is inflated and its child views
		// are cached in a ViewHolder tag; otherwise the holder stored on the recycled row is
		// reused.
		if (rowView == null) {
			viewHolder = new ViewHolder();
			rowView = inflater.inflate(R.layout.feed_layout_market, parent, false);
			viewHolder.iconView = (ImageView) rowView.findViewById(R.id.bizIconRound);				
			viewHolder.imageView = (ImageView) rowView.findViewById(R.id.feedImage);
			viewHolder.whiteImage = (ImageView) rowView.findViewById(R.id.whiteImage);
			viewHolder.bizIconTreangle = (ImageView) rowView.findViewById(R.id.bizIconTreangle);
			viewHolder.likeIcon = (ImageView) rowView.findViewById(R.id.likeIcon);		
			viewHolder.seperetLine = rowView.findViewById(R.id.seperetLine);		
			viewHolder.feedHeader = (TextView) rowView.findViewById(R.id.feedHeader);
			viewHolder.feedTimeLeft = (TextView) rowView.findViewById(R.id.feedTimeLeft);
			viewHolder.categoryName = (TextView) rowView.findViewById(R.id.categoryName);
			viewHolder.feedlikes = (TextView) rowView.findViewById(R.id.feedlikes);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// The icon's tag and the load request use the same URL, built from talnonorUrl, the icon
		// folder and the trimmed bizIcon name.
		viewHolder.iconView.setTag(appHelpers.returnImageURL(String.format("%s/icon/%s",appHelpers.getSession("talnonorUrl",activity),responseFeed.get(position).get("bizIcon").trim()),responseFeed.get(position).get("bizIcon").trim()));
		try {
			imageLoader.DisplayLiveImage(appHelpers.returnImageURL(String.format("%s/icon/%s",appHelpers.getSession("talnonorUrl",activity),responseFeed.get(position).get("bizIcon").trim()),responseFeed.get(position).get("bizIcon").trim()), activity, viewHolder.iconView, 60,60);	
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// transparent.png marks a record without its own body image, and a category picture is
		// chosen instead.
		if (responseFeed.get(position).get("bodyImage").equals("transparent.png")) {
			Random rand = new Random();
			// nextInt(34) + 1 gives 1 to 34, so each bind picks again; with cat_id 7 and a pick of
			// 12 the asset path is graphics/category/7/cat_id_7_12.png.
			int catImageNum = rand.nextInt(34) + 1;
			String categeryImage = String.format("cat_id_%s_%s.png",responseFeed.get(position).get("cat_id") , catImageNum); 
			viewHolder.imageView.setTag(categeryImage);
			try {
				imageLoader.DisplayAssetImage(String.format("%s%s/%s","graphics/category/",responseFeed.get(position).get("cat_id"),categeryImage), activity, viewHolder.imageView, 320,177);	
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
			}		
			viewHolder.whiteImage.setVisibility(View.GONE);
			viewHolder.bizIconTreangle.setVisibility(View.GONE);
			viewHolder.imageView.setVisibility(View.GONE);
		} else {
			// Visibility is set in both branches because a recycled row may still carry the
			// previous record's state.
			viewHolder.whiteImage.setVisibility(View.VISIBLE);
			viewHolder.bizIconTreangle.setVisibility(View.VISIBLE);
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageView.setTag(appHelpers.returnImageURL(String.format("%s/bizImages/%s",appHelpers.getSession("talnonorUrl",activity),responseFeed.get(position).get("bodyImage").trim()),responseFeed.get(position).get("bodyImage").trim()));
			try {
				imageLoader.DisplayLiveImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s",appHelpers.getSession("talnonorUrl",activity),responseFeed.get(position).get("bodyImage").trim()),responseFeed.get(position).get("bodyImage").trim()), activity, viewHolder.imageView, 320,177);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		viewHolder.seperetLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.couponline));
		// Turns backslash-escaped single and double quotes in the headline into plain quotes.
		viewHolder.feedHeader.setText(responseFeed.get(position).get("headLine").replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));			
		viewHolder.feedHeader.setTypeface(talnonorFont);

		String tapTimeSQL = responseFeed.get(position).get("postTime_date").trim();
		Calendar nowCal = Calendar.getInstance();
		Calendar tapDate = Calendar.getInstance();
		tapDate.setTime(appHelpers.getDateFromStringSQL(tapTimeSQL));
		String messageTimeLeft = ""; 
		// Elapsed minutes are the current time passed through converLocalTimeToUtcTime, minus the
		// post time, with milliseconds reduced by integer division.
		long timeLeftLong = Math.round((appHelpers.converLocalTimeToUtcTime(nowCal.getTimeInMillis()) - tapDate.getTimeInMillis()) / 1000 / 60) ;

		// Zero or negative minutes leave the label empty. Units step up by integer division: 45
		// gives 45 minutes ago, 90 gives 1 hour ago, and 1500 gives 25 hours and then 1 day ago.
		if (timeLeftLong>0){ 
			String plural_minute = timeLeftLong>1 ? "s" :"";
			messageTimeLeft = String.format("%s minute%s",timeLeftLong,plural_minute) ;
			if (timeLeftLong>=60){
				timeLeftLong = Math.round(timeLeftLong/60);
				String plural_hours = timeLeftLong>1 ? "s" :"";
				messageTimeLeft = String.format("%s hour%s",timeLeftLong,plural_hours) ;
				if (timeLeftLong>=24){
					timeLeftLong = Math.round(timeLeftLong/24);
					String plural_days = timeLeftLong>1 ? "s" :"";
					messageTimeLeft = String.format("%s day%s",timeLeftLong,plural_days) ;
				}
			}				
			messageTimeLeft = String.format("%s ago",messageTimeLeft) ;
		}
		viewHolder.feedTimeLeft.setText(messageTimeLeft);
		viewHolder.feedTimeLeft.setTypeface(talnonorFont);

		viewHolder.categoryName.setText(responseFeed.get(position).get("cat_name").replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
		viewHolder.categoryName.setTypeface(talnonorFont);

		// The like count gets a trailing plus sign, and both the count and the like icon use
		// accentColor.
		viewHolder.feedlikes.setText(responseFeed.get(position).get("tap_likes")+"+");
		viewHolder.feedlikes.setTypeface(talnonorFont);
		viewHolder.feedlikes.setTextColor(Color.parseColor(accentColor));
		appHelpers.changePngColor(viewHolder.likeIcon, Color.parseColor(accentColor));

		return rowView;
	}

	/**
	 * Appends only to ArrayAdapter's list; each call adds one row, whose content still comes from
	 * responseFeed.
	 */
	@Override
	public void add(String object) {
		super.add(object);
	}


}
