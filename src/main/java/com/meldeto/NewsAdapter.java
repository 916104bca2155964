/*
 * Shows a scrolling list of news posts in a RecyclerView, where each post is a map of string
 * fields and each null entry becomes a progress row. The constructor adds a scroll listener to the
 * given RecyclerView that calls the load-more callback once the last visible row is within two
 * rows of the end. It then sets isLoading so the callback does not fire again until that flag is
 * cleared. Each bound row unescapes the headline and body, shows how long ago the post was made
 * and loads an optional image through Picasso. The heart icon toggles the post in the wish list,
 * and clicks and long clicks hand the whole map back to the caller.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo.BizProperty;
import com.models.wishListManager;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

@SuppressLint({"ParserError", "ParserError"})
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Activity activity;
	// Replaced in the constructor by the caller's list, which is kept as is and not copied, so
	// changes the caller makes to that list are what the adapter shows.
	private LinkedList<HashMap<String, String>> newsList = new LinkedList<>();
	public boolean activitySwitchFlag = false;
	private final OnItemClickListener listener;
	private final OnItemLongClickListener longListener;
	public myImageLoader imageLoader;
	private String themeName;
	private final int VIEW_TYPE_ITEM = 0;
	private final int VIEW_TYPE_LOADING = 1;
	private OnLoadMoreListener loadMoreListener;
	private RecyclerView mRecyclerView;
	public boolean isLoading;
	public boolean isScrolling;
	// The number of rows from the end at which more loading starts; lastVisibleItem and
	// totalItemCount are refreshed on each scroll event.
	private int visibleThreshold = 2, lastVisibleItem, totalItemCount;
	// While true, scrolling never requests more items; nothing in this adapter sets it.
	public boolean noMoreLoading;

	// No layout manager is passed in, so this is read from the RecyclerView on the first scroll
	// event.
	private LinearLayoutManager linearLayoutManager;

	public NewsAdapter(Activity activity,
					   LinkedList<HashMap<String, String>> newsList,
					   RecyclerView recyclerView,
					   OnItemClickListener listener,
					   OnItemLongClickListener longListener,
                       OnLoadMoreListener loadMoreListenerParam)
	{
		this.activity = activity;
		this.newsList = newsList;
		imageLoader = new myImageLoader(this.activity);
		themeName = BizProperty.themeObject.getBiz_theme_name();
		this.listener = listener;
		this.longListener = longListener;
        this.loadMoreListener = loadMoreListenerParam;
        mRecyclerView = recyclerView;
        //request more items when the list is scrolled near its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// The first scroll event only caches the layout manager, so the threshold check
				// starts with the next event.
				if (linearLayoutManager != null) {
					totalItemCount = linearLayoutManager.getItemCount();
					lastVisibleItem = linearLayoutManager
							.findLastVisibleItemPosition();
					// With 20 items and the last visible position at 18, 20 <= 18 + 2 holds, so
					// one load is requested. isLoading then blocks further requests, and this
					// adapter never sets it back to false.
					if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold) && !noMoreLoading) {
						if (loadMoreListener != null) {
							loadMoreListener.onLoadMore();
						}
						isLoading = true;
					}
				} else {
					// The cast requires a LinearLayoutManager or a subclass; any other layout
					// manager throws ClassCastException here.
					linearLayoutManager = (LinearLayoutManager) mRecyclerView
							.getLayoutManager();
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// getItemViewType decides the type: null list entries map to VIEW_TYPE_LOADING and every
		// other entry is a news row.
		if (viewType == VIEW_TYPE_ITEM) {
			View v1 = LayoutInflater.from(this.activity).inflate(R.layout.layout_news, parent, false);
			return new MyHolder(v1);
		} else  {
			View v = LayoutInflater.from(this.activity).inflate(R.layout.layout_loading_item, parent, false);
			return new LoadingViewHolder(v);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(holder instanceof MyHolder){
			HashMap<String, String> item = newsList.get(position);
			((MyHolder)holder).bindList(item, listener, longListener);
		}
		else if (holder instanceof LoadingViewHolder)
		{
			((LoadingViewHolder)holder).progressBar.setIndeterminate(true);
		}
	}

	@Override
	public int getItemCount() {
		return newsList.size();
	}

	private class MyHolder extends RecyclerView.ViewHolder {
		TextView newsTitle, theNews, newsTime, moreTitle;
		ImageView heartButton, newsImage;
		MyHolder(View itemView) {
			super(itemView);
			newsTitle = (TextView) itemView.findViewById(R.id.newsTitle);
			theNews = (TextView) itemView.findViewById(R.id.theNews);
			newsTime = (TextView) itemView.findViewById(R.id.newsTime);
			moreTitle = (TextView) itemView.findViewById(R.id.moreTitle);
			newsImage = (ImageView) itemView.findViewById(R.id.newsImage);
			heartButton = (ImageView) itemView.findViewById(R.id.heartButton);

		}


		void bindList(final HashMap<String, String> item, final OnItemClickListener listener, final OnItemLongClickListener longListener) {
			// The regexes turn backslash-escaped quotes back into plain ones, so It\'s becomes
			// It's. A missing headLine or news key makes trim throw.
			final String headLineStr = String.format("%s", item.get("headLine").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
			final String newsStr = String.format("%s", item.get("news").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
			//news title
			newsTitle.setText(headLineStr);
			newsTitle.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
			//the news
			theNews.setText(newsStr);
			theNews.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
			//time passed since the news was posted
			String dateStr = item.get("postTime_date").trim();
			Calendar now = Calendar.getInstance();
			Calendar sent = Calendar.getInstance();
			Date ctDoa = appHelpers.getDateFromStringSQL(dateStr);
			sent.setTime(ctDoa);
			String displaySent = "";
			// The result is the whole minutes between the post time and the current time after the
			// current time is passed through appHelpers.converLocalTimeToUtcTime.
			long diff = Math.round((appHelpers.converLocalTimeToUtcTime(now.getTimeInMillis()) - sent.getTimeInMillis()) / 1000 / 60);
			// Zero or negative minutes leave the label empty. Each step divides whole numbers, so
			// 1 minute gives 1 minute ago and 150 minutes gives 2 hours ago. 3000 minutes gives 50
			// hours, which becomes 2 days ago.
			if (diff > 0) {
				String plural = (diff > 1) ? "s" : "";
				displaySent = String.format("%s minute%s", diff, plural);
				if (diff >= 60) {
					diff = Math.round(diff / 60);
					plural = (diff > 1) ? "s" : "";
					displaySent = String.format("%s hour%s", diff, plural);
					if (diff >= 24) {
						diff = Math.round(diff / 24);
						plural = (diff > 1) ? "s" : "";
						displaySent = String.format("%s day%s", diff, plural);
					}
				}
				displaySent = String.format("%s ago", displaySent);
			}
			newsTime.setText(displaySent);
			newsTime.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
			moreTitle.setText(activity.getResources().getString(R.string.menu_label_325));
			moreTitle.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
			//display image
			if(item.get("bodyImage").trim().equals("transparent.png") || item.get("bodyImage").trim().isEmpty() )
			{
				// Both visibility states are set because a recycled holder keeps the previous
				// row's visibility.
				newsImage.setVisibility(View.GONE);
			}
			else
			{
				newsImage.setVisibility(View.VISIBLE);
				// The image address is the session value talnonorUrl followed by /bizImages/ and
				// the file name, passed together with the file name through
				// appHelpers.returnImageURL.
				Picasso.with(activity).load(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), item.get("bodyImage").trim()), item.get("bodyImage").trim())).into(newsImage);
			}

			//listen for button press
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(item);
				}
			});
			//long listen for button press
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					longListener.onItemLongClick(item);
					// Returning false leaves the long press unhandled, so the click listener can
					// also fire when the press ends.
					return false;
				}
			});

			//set color for heart
			int heartColor  = appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2(), "33");
			// The heart starts as color2 passed through transColor with 33, and turns color3 if
			// the record is already in the wish list. The lookup, add and delete calls all use the
			// same business id, the same 3 and recordID, so they must stay in step. recordID must
			// parse as an integer.
			if(wishListManager.isInWishList(BizProperty.bizGeneralInfoData.getBiz_id(), 3, Integer.parseInt(item.get("recordID"))))
			{
				heartColor = Color.parseColor(BizProperty.themeObject.getBiz_theme_color3());
			}
			appHelpers.changePngColor(heartButton, heartColor);

			heartButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// add to wish list
					if(!wishListManager.isInWishList(BizProperty.bizGeneralInfoData.getBiz_id(), 3, Integer.parseInt(item.get("recordID"))))
					{
						// Each tap checks the wish list again instead of relying on the color
						// drawn at bind time, so the toggle follows the stored state.
						wishListManager.setWishList(BizProperty.bizGeneralInfoData.getBiz_id(), 3, Integer.parseInt(item.get("recordID")), 1);
						// change color to colored
						appHelpers.changePngColor(heartButton, Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
					}
					else
					{
						wishListManager.deleteWishList(BizProperty.bizGeneralInfoData.getBiz_id(), 3, Integer.parseInt(item.get("recordID")));
						// change color to uncolored
						appHelpers.changePngColor(heartButton, appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2(), "33"));
					}
				}
			});

		}
	}

	  // holder for the loading row shown while more items are fetched
	  private class LoadingViewHolder extends RecyclerView.ViewHolder {
		  public ProgressBar progressBar;

		  public LoadingViewHolder(View v) {
			  super(v);
			  progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		  }
	  }

	  @Override
	  public int getItemViewType(int position) {
		  // A null entry marks the loading row, and it stays a spinner row until it is removed
		  // from the list.
		  return newsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
	  }
	// Click listener interface
	public interface OnItemClickListener {
		void onItemClick(HashMap<String, String> item);
	}
	// LongClick listener interface
	public interface OnItemLongClickListener {
		void onItemLongClick(HashMap<String, String> item);
	}
	@Override
	public long getItemId(int position)
	{
		// Ids are row positions, so an item's id shifts when items before it are inserted or
		// removed.
		return position;
	}

	// load more news
	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
