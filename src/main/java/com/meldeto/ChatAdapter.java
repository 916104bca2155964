/*
 * Fills a ListView with chat messages, choosing a layout by message direction and coloring text,
 * bubbles and timestamps from the business theme in BizInfo. A message with ID -99 at position 0
 * becomes a load-more row; tapping it raises chatManager's shared limit by 20, reloads the list,
 * re-adds the marker while more messages remain, and redraws. Avatars come through myImageLoader,
 * the business icon for direction "1" rows and the customer picture otherwise. Each getView call
 * inflates a new row view, so the convertView passed in is not reused and ViewHolder only groups
 * lookups within one call.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MessagesData;
import com.models.chatManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class ChatAdapter extends BaseAdapter {
	private Activity activity;
	ArrayList<MessagesData> levelsList = new ArrayList<MessagesData>();
	// Static, so each new adapter replaces the inflater seen by every instance.
	private static LayoutInflater inflater = null;
	public myImageLoader imageLoader;
	public boolean activitySwitchFlag = false;
	private String bizID;
	// Holds the row being built by the latest getView call; it is a field shared across calls.
	View vi;

	public ChatAdapter(Activity activity, ArrayList<MessagesData> list, String currentBizID) {
		this.activity = activity;
		this.levelsList = list;
		bizID = currentBizID;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new myImageLoader(this.activity);
	}

	@Override
	public int getCount() {
		return levelsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the message, so callers get an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		vi = convertView;

		if (position == 0 && levelsList.get(position).getMessageID() == -99) {
			// Inflating with a null parent ignores the layout's root layout params.
			vi = inflater.inflate(R.layout.loadmore, null);

			TextView txtLoadMore = vi.findViewById(R.id.txtLoadMore);
			txtLoadMore.setText(activity.getResources().getString(R.string.menu_label_110));
			txtLoadMore.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
			txtLoadMore.setBackgroundResource(R.drawable.rounded);

			// the rounded background is a GradientDrawable
			GradientDrawable shape = (GradientDrawable) txtLoadMore.getBackground();
			shape.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

			vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The limit is static state in chatManager, so every tap widens it for all
					// callers, for example 20 to 40.
					chatManager.limitChatMessages = chatManager.limitChatMessages + 20;
					// The argument is read from the old list before the field is replaced, so the
					// marker's customer ID drives the reload.
					levelsList = chatManager.get_chat_messages(bizID, levelsList.get(position).getMessageCustID());
					// levelsList is now the reloaded list, so this customer ID comes from its
					// entry at position 0.
					MessagesData myMessage = chatManager.getLoadMoreMessage(levelsList.get(position).getMessageCustID());

					// For example, with 55 messages in total and a limit of 40 the marker is put
					// back at index 0; once the limit reaches 60 it is not.
					if (chatManager.totalChatMessages > chatManager.limitChatMessages) {
						levelsList.add(0, myMessage);
					}

					// getCount and getView read the levelsList field, so the redraw uses the
					// reloaded list.
					notifyDataSetChanged();
				}
			});
		} else {
			// Direction "1" uses the chat_member layout and any other value chat_user; a null
			// direction would throw.
			if (levelsList.get(position).getMessageDir().equals("1")) {
				vi = inflater.inflate(R.layout.chat_member, null);
			} else {
				vi = inflater.inflate(R.layout.chat_user, null);
			}

			ViewHolder holder = new ViewHolder();
			holder.frameButton = vi.findViewById(R.id.frameButton);
			holder.txtTime = vi.findViewById(R.id.txtTime);
			holder.txtMess = vi.findViewById(R.id.txtMess);
			holder.icon = vi.findViewById(R.id.imgButton);
			holder.pos = position;

			// The null checks let a layout omit the message view, and a message with no text
			// leaves the view untouched.
			if (holder.txtMess != null && levelsList.get(position).getMessageText() != null) {
				// Strips the backslash before quotes, so it\'s becomes it's and \"hi\" becomes
				// "hi".
				String message = levelsList.get(position).getMessageText().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

				holder.txtMess.setText(message);

				if (levelsList.get(position).getMessageDir().equals("1")) {
					holder.txtMess.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
					// SRC_IN replaces the bubble's color while keeping the shape's transparency.
					holder.frameButton.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
				} else {
					holder.txtMess.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
					holder.frameButton.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()), PorterDuff.Mode.SRC_IN);
				}

				// Done on every call, so a long press on any message text opens the activity's
				// context menu.
				activity.registerForContextMenu(holder.txtMess);
			}

			if (holder.txtTime != null && levelsList.get(position).getMessageTimeStamp() != null) {
				String msgDate = levelsList.get(position).getMessageTimeStamp().trim();
				if (!appHelpers.isNullOrEmpty(msgDate)) {
					// Date and time are formatted separately and joined by a space; an empty stamp
					// after trimming leaves the text unset.
					holder.txtTime.setText(String.format("%s %s", appHelpers.getFormatedDateSQL(msgDate), appHelpers.getFormatedTimeSQL(msgDate)));
				}

				if (levelsList.get(position).getMessageDir().equals("1")) {
					holder.txtTime.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1(), true)));
				} else {
					holder.txtTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
				}
			}

			if (holder.icon != null) {
				if (levelsList.get(position).getMessageDir().equals("1")) {
					try {
						// Any exception while building the avatar URL or loading is printed, and
						// the row is still returned without the avatar.
						String avatarPath = String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon());
						String imageURL = appHelpers.returnImageURL(avatarPath, BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon());
						imageLoader.DisplayImage(imageURL, activity, holder.icon, String.format("customers/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 30, 30, R.drawable.avatar);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Without a customer ID no load is started, and the icon keeps whatever the
					// inflated layout sets.
					if (!levelsList.get(position).getMessageCustID().isEmpty()) {
						try {
							String avatarPath = String.format("%s/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), levelsList.get(position).getMessageCustPic());
							String imageURL = appHelpers.returnImageURL(avatarPath, levelsList.get(position).getMessageCustPic());
							imageLoader.DisplayImage(imageURL, activity, holder.icon, String.format("customers/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 30, 30, R.drawable.avatar);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return vi;
	}

	// Not stored as a view tag; a new holder is filled on each getView call.
	public static class ViewHolder {
		public TextView txtTime;
		public TextView txtMess;
		public ImageView icon;
		public LinearLayout frameButton;
		public int pos;
	}
}
