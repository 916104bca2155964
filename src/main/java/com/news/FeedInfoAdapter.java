/*
 * Binds info feed records to list rows that show a headline, a short story, a like count, a share
 * icon and a like icon, and handles clicks on both icons. A like click starts a background thread
 * that sends noLike through appApi.set_tap_like, writes it to the local tbl_like table and then
 * messages the handler. The handler shows the returned count and flips both the icon and noLike.
 * getView, that thread and the handler share the fields likeCountTextObject, likeIcon, noLike and
 * newLikes. marketData must be assigned before rows are drawn, because its accent color tints the
 * icons and the count.
 */
package com.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketObject;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.HashMap;
import java.util.LinkedList;

public class FeedInfoAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private LinkedList<HashMap<String, String>> responseFeed;

	public MarketObject marketData;
	public Typeface talnonorFont,talnonorFontBold;
	private dbUtils db=null;
	private TextView likeCountTextObject;
	private ImageView  likeIcon;
	/**
	 * "1" while the icon shows no like; the handler flips it after each successful click, and the
	 * current value is sent with the click.
	 */
	private String noLike = "1";
	private String newLikes;

	Thread thread = null;

	/**
	 * Handler() binds to the looper of the thread that creates the adapter, so the like thread's
	 * view updates run there; message 1 shows newLikes and swaps the icon between add_like and
	 * no_like.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1){
				likeCountTextObject.setText(newLikes);
				if (noLike.equals("1")){
					noLike = "0";
					likeIcon.setImageResource(R.drawable.add_like);
					appHelpers.changePngColor(likeIcon, Color.parseColor(marketData.getAccentColor()));
				} else {
					noLike = "1";
					likeIcon.setImageResource(R.drawable.no_like);
					appHelpers.changePngColor(likeIcon, Color.parseColor(marketData.getAccentColor()));
				}
			}
		}
	};

	public FeedInfoAdapter(Activity a, LinkedList<HashMap<String, String>> d) {
		inflater = LayoutInflater.from(a);
		activity = a;
		responseFeed = d;		
		talnonorFont = Typeface.createFromAsset(activity.getAssets(),"fonts/avantgargotitctregular.ttf");
		talnonorFontBold = Typeface.createFromAsset(activity.getAssets(),"fonts/avantgargotitctbold.ttf");
		db = new dbUtils(activity);

	}

	@Override
	public int getCount() {
		return responseFeed.size();
	}

	/**
	 * getItem and getItemId both return the position itself, not the record.
	 */
	@Override
	public Object getItem(int position) {	
		return position;
	}

	@Override
	public long getItemId(int position) {	
		return position;		
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View rowView = view;
		ViewHolderInfo viewHolder;
		if (rowView == null) {
			viewHolder = new ViewHolderInfo();
			rowView = inflater.inflate(R.layout.feed_layout_info, parent, false);
			viewHolder.likeIcon = (ImageView) rowView.findViewById(R.id.likeIcon);
			viewHolder.shareIcon = (ImageView) rowView.findViewById(R.id.shareIcon);
			viewHolder.feedHeader = (TextView) rowView.findViewById(R.id.feedHeader);
			viewHolder.feedBody = (TextView) rowView.findViewById(R.id.feedBody);
			viewHolder.feedlikes = (TextView) rowView.findViewById(R.id.feedlikes);

			rowView.setTag(viewHolder);		
		} else {
			viewHolder = (ViewHolderInfo) rowView.getTag();		
		}

		likeCountTextObject = viewHolder.feedlikes;
		likeIcon = viewHolder.likeIcon;

		appHelpers.changePngColor(likeIcon, Color.parseColor(marketData.getAccentColor()));

		viewHolder.feedlikes.setTextColor(Color.parseColor(marketData.getAccentColor()));

		// A row in tbl_like for this record marks it as liked, so the filled icon is shown and
		// noLike becomes "0".
		if (db.dbGetRows(String.format("SELECT * FROM tbl_like where like_record_id=%d",recordIdOf(responseFeed.get(position)))).getCount() > 0 ) {
			likeIcon.setImageResource(R.drawable.add_like);
			noLike = "0";
		}
		viewHolder.feedHeader.setText(responseFeed.get(position).get("headLine").replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
		viewHolder.feedHeader.setTypeface(talnonorFontBold);
		viewHolder.feedBody.setText(responseFeed.get(position).get("story_short").replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));	
		viewHolder.feedBody.setTypeface(talnonorFont);
		viewHolder.feedlikes.setText(responseFeed.get(position).get("tap_likes"));
		viewHolder.feedlikes.setTypeface(talnonorFont);

		// The position is stored as a tag and read back on click, because a recycled icon receives
		// the newer row's position on each bind.
		viewHolder.shareIcon.setTag(position);
		viewHolder.shareIcon.setOnClickListener(new ImageView.OnClickListener() {			
			@Override
			public void onClick(View iconView) {	
				int position = (Integer) iconView.getTag();
				String shareBody = responseFeed.get(position).get("story_short").replaceAll("\\\\'","'").replaceAll("\\\\\"","\"");
				// For example, bizID 12 and recordID 345 give <talnonorUrl>/app/12/n-345.
				String shareUrl = String.format("%s/app/%s/n-%s",appHelpers.getSession("talnonorUrl",activity),responseFeed.get(position).get("bizID"),responseFeed.get(position).get("recordID"));
				String shareTitle = responseFeed.get(position).get("headLine").replaceAll("\\\\'","'").replaceAll("\\\\\"","\"");
				// Titles over 140 characters are cut to their first 139; a 200-character title
				// yields 139 characters, and a 100-character title stays whole.
				String newMessage = !shareTitle.equals("") && shareTitle.length() > 140 ? shareTitle.substring(0,139) : shareTitle;
				appHelpers.onShareClick(activity,shareTitle,shareBody,newMessage,shareUrl);
			}
		});
		appHelpers.changePngColor(viewHolder.shareIcon, Color.parseColor(marketData.getAccentColor()));

		viewHolder.likeIcon.setTag(position);
		viewHolder.likeIcon.setOnClickListener(new ImageView.OnClickListener() {			
			@Override
			public void onClick(View iconView) {	
				final int position = (Integer) iconView.getTag();
				// Network and database work run off the UI thread; on any exception only a log
				// entry is written and no message is sent, so the count and icon stay as they
				// were.
				new Thread(new Runnable() {
					public void run() {

						try {
							newLikes = appApi.set_tap_like(responseFeed.get(position).get("recordID"),noLike,activity);						
							db.dbExecuteSQL(String.format("REPLACE INTO tbl_like (like_record_id, like_score) VALUES (%d, %s)",recordIdOf(responseFeed.get(position)),noLike));
							handler.sendEmptyMessage(1);		

						} catch (final Exception e) {
							Log.e("set_tap_like Error", String.valueOf(e.getMessage()));
						}				
					}
				}).start();

			}});


		return rowView;
	}

	/**
	 * Parses recordID as a long so that only a number is formatted into the SQL; a non-numeric
	 * value throws NumberFormatException.
	 */
	private static long recordIdOf(HashMap<String, String> record) {
		return Long.parseLong(record.get("recordID").trim());
	}

}
