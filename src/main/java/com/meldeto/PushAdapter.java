/*
 * Shows push notifications in a RecyclerView, one card per notification, colored from the app's
 * current theme. Each card shows the send date and time, the message text with escaped quotes
 * restored, and a fixed details label. Taps and long presses on a card go to two listeners
 * supplied by the caller.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTNotificationObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class PushAdapter extends RecyclerView.Adapter<PushAdapter.MyHolder> {

    // Keeps the caller's list, so later changes to it show at the next rebind.
    private ArrayList<PTNotificationObject> levelsList = new ArrayList<>();
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    public boolean activitySwitchFlag = false;
    private Activity activity;
    private int layoutID;
    public boolean isScrolling;
    public myImageLoader imageLoader;

    public PushAdapter(Activity activity, ArrayList<PTNotificationObject> levelsList, int layoutID,
                       final OnItemClickListener listener, OnItemLongClickListener longListener) {
        this.activity = activity;
        this.levelsList = levelsList;
        this.layoutID = layoutID;
        this.listener = listener;
        this.longListener = longListener;

        this.imageLoader = new myImageLoader(activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(layoutID, parent, false);

        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // Every position holds a notification, since there is only one view type.
        final PTNotificationObject item = levelsList.get(position);

        holder.bindList(item, listener, longListener);
    }

    @Override
    public int getItemCount() {
        return levelsList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(PTNotificationObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTNotificationObject item);
    }

    // Holds the views of one notification card. bindList resets them on every bind, so recycled
    // cards show no data left from earlier items.
    class MyHolder extends RecyclerView.ViewHolder {

        TextView txtTime, txtMess, btn_details;
        CardView card_view;

        MyHolder(View itemView) {
            super(itemView);

            this.txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            this.txtMess = (TextView) itemView.findViewById(R.id.txtMess);
            this.btn_details = (TextView) itemView.findViewById(R.id.btn_details);
            this.card_view = (CardView) itemView.findViewById(R.id.card_view);
        }

        void bindList(final PTNotificationObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener) {

            // Color.parseColor throws IllegalArgumentException for a theme color string it cannot
            // parse.
            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            btn_details.setText(activity.getResources().getString(R.string.menu_label_397));
            btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            // Some records hold the literal text "null" instead of a real null, so both cases leave
            // the time line empty.
            if (item.getSendTime() != null && !item.getSendTime().equals("null")) {
                String dateTime = item.getSendTime().trim();
                // The date and the time are formatted separately from the same trimmed value and
                // joined by a space.
                txtTime.setText(String.format("%s %s",
                        appHelpers.getFormatedDateSQL(dateTime), appHelpers.getFormatedTimeSQL(dateTime)));
                txtTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            } else {
                txtTime.setText("");
            }

            if (item.getMessage() != null) {
                // Turns backslash-escaped quotes into plain ones: It\'s becomes It's, and \"hi\"
                // becomes "hi".
                String message =
                        item.getMessage().trim()
                                .replaceAll("\\\\'", "'")
                                .replaceAll("\\\\\"", "\"");
                txtMess.setText(message);
                txtMess.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            } else {
                txtMess.setText("");
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning false leaves the long press unconsumed.
                    longListener.onItemLongClick(item);
                    return false;
                }
            });
        }
    }

}
