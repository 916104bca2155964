/*
 * Shows businesses, each held as a map of strings, as grid cells. Each cell has an icon, a name, a
 * category and five action buttons whose text and border take the accent color from marketData.
 * The info button opens Main with the row's fields. The go, email, call and SMS buttons appear
 * only when the row holds a location, address or number, and they hand that value to a map, mail,
 * dialer or messaging app. Every click finds its row through the position stored in the button's
 * tag when the cell was bound. marketData is not set by the constructor, so it must be assigned
 * before the grid first draws.
 */
package com.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class GridAdapter extends BaseAdapter {

    /**
     * Read on every getView for the accent color and passed to Main by the info button. If it is
     * still null when a cell binds, getAccentColor throws a NullPointerException.
     */
    public MarketObject marketData;

    /**
     * One map per business. getView and the click handlers read keys such as biz_icon,
     * biz_short_name, cat_name, lati, long, email, call and sms from it.
     */
    ArrayList<HashMap<String, String>> bizList = new ArrayList<HashMap<String,String>>();
    private Activity activity;

    public myImageLoader imageLoader;
    View vi;

    private LayoutInflater inflater=null;

    /**
     * Set to true once a call or SMS intent has started; nothing in this class sets it back to
     * false.
     */
    public boolean activitySwitchFlag = false;
    public boolean isScrolling;

    public Typeface talnonorFont;

    public GridAdapter(Activity a, ArrayList<HashMap<String, String>> bl) {
        activity = a;

        bizList = bl;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        talnonorFont = Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf");

        //Create ImageLoader object to download and show image in list
        imageLoader = new myImageLoader(activity);
    }

    public int getCount() {
        return bizList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder{
        public ImageView imgGrid;
        public TextView txtGrid;
        public TextView txtCatName;
        public TextView infoBut;
        public TextView goBut;
        public TextView emailBut;
        public TextView callBut;
        public TextView smsBut;
    }

    /**
     * Binding runs in a fixed order: build the icon URL, get or create the holder, then fill the
     * text and style. After that, each button's tag, listener and visibility are set again for
     * this row, so nothing carries over from the row the cell showed before.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        vi=convertView;

        // Every row must have biz_icon, cat_name and biz_short_name, because a missing key gives
        // null and the trim call throws a NullPointerException out of getView.
        String icon = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), bizList.get(position).get("biz_icon").trim()), bizList.get(position).get("biz_icon").trim());

        if(convertView == null) {
            vi = inflater.inflate(R.layout.biz_icon_layout, null);

            holder = new ViewHolder();
            holder.imgGrid = (ImageView)vi.findViewById(R.id.imgGridInflater);

            holder.txtGrid = (TextView)vi.findViewById(R.id.griditemtext);

            holder.txtCatName = (TextView)vi.findViewById(R.id.griditemsubtext);

            holder.infoBut = (TextView)vi.findViewById(R.id.infoBut);

            holder.goBut = (TextView)vi.findViewById(R.id.goBut);

            holder.emailBut = (TextView)vi.findViewById(R.id.emailBut);

            holder.callBut = (TextView)vi.findViewById(R.id.callBut);

            holder.smsBut = (TextView)vi.findViewById(R.id.smsBut);

            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder)vi.getTag();
        }

        holder.imgGrid.setTag(icon);
        // A failure in the loader is only printed, and the rest of the cell still binds.
        try {
            imageLoader.DisplayLiveImage(icon, activity, holder.imgGrid, 60, 60);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Undoes backslash escaping of quotes, so Joe\'s shows as Joe's; the same replacement is
        // applied to the category and to every button label.
        holder.txtGrid.setText(bizList.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.txtGrid.setTypeface(talnonorFont);

        holder.txtCatName.setText(bizList.get(position).get("cat_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.txtCatName.setTypeface(talnonorFont);

        // Each button's label comes from a string resource. Its text and a 2-pixel border are
        // colored with the accent color, for example "#FF5722". Color.parseColor throws
        // IllegalArgumentException for a string it cannot read, and the cast needs each button's
        // background to be a GradientDrawable.
        holder.infoBut.setText(activity.getResources().getString(R.string.menu_label_182).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.infoBut.setTypeface(talnonorFont);
        holder.infoBut.setTextColor(Color.parseColor(marketData.getAccentColor()));
        ((GradientDrawable)holder.infoBut.getBackground()).setStroke(2, Color.parseColor(marketData.getAccentColor()));

        holder.goBut.setText(activity.getResources().getString(R.string.menu_label_183).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.goBut.setTypeface(talnonorFont);
        holder.goBut.setTextColor(Color.parseColor(marketData.getAccentColor()));
        ((GradientDrawable)holder.goBut.getBackground()).setStroke(2, Color.parseColor(marketData.getAccentColor()));

        holder.emailBut.setText(activity.getResources().getString(R.string.menu_label_37).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.emailBut.setTypeface(talnonorFont);
        holder.emailBut.setTextColor(Color.parseColor(marketData.getAccentColor()));
        ((GradientDrawable)holder.emailBut.getBackground()).setStroke(2, Color.parseColor(marketData.getAccentColor()));

        holder.callBut.setText(activity.getResources().getString(R.string.menu_label_184).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.callBut.setTypeface(talnonorFont);
        holder.callBut.setTextColor(Color.parseColor(marketData.getAccentColor()));
        ((GradientDrawable)holder.callBut.getBackground()).setStroke(2, Color.parseColor(marketData.getAccentColor()));

        holder.smsBut.setText(activity.getResources().getString(R.string.menu_label_185).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.smsBut.setTypeface(talnonorFont);
        holder.smsBut.setTextColor(Color.parseColor(marketData.getAccentColor()));
        ((GradientDrawable)holder.smsBut.getBackground()).setStroke(2, Color.parseColor(marketData.getAccentColor()));

        // The row index goes on the button's tag and is read back in onClick, so the handler
        // always uses the row that was bound last.
        holder.infoBut.setTag(position);
        holder.infoBut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                int index = (Integer) view.getTag();

                // Main opens with layout "bizinfo" and a copy of the row's fields, all trimmed.
                // Each key must be present or the click throws a NullPointerException. marketData
                // goes into the bundle with putSerializable.
                Intent myIntent = new Intent(activity, Main.class);
                Bundle extras = new Bundle();
                extras.putString("layout", "bizinfo");
                extras.putString("icon", bizList.get(index).get("biz_icon").trim());
                extras.putString("bizname", bizList.get(index).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                extras.putString("catname", bizList.get(index).get("cat_name").trim());
                extras.putString("description", bizList.get(index).get("description").trim());
                extras.putString("biz_modules", bizList.get(index).get("biz_modules").trim());
                extras.putString("biz_id", bizList.get(index).get("biz_id").trim());
                extras.putString("biz_first_id", bizList.get(index).get("biz_first_id").trim());
                extras.putString("biz_num_mod", bizList.get(index).get("biz_num_mod").trim());
                extras.putString("ms_view_type", bizList.get(index).get("ms_view_type").trim());
                extras.putString("biz_icon", bizList.get(index).get("biz_icon").trim());
                extras.putString("rating", bizList.get(index).get("rating").trim());
                extras.putString("biz_layout", bizList.get(index).get("biz_layout").trim());
                extras.putSerializable("market_data", marketData);
                myIntent.putExtras(extras);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                myIntent.setAction(Intent.ACTION_MAIN);
                activity.startActivity(myIntent);
            }
        });

        // The go button is shown only when both lati and long are present. Otherwise it is hidden,
        // so a recycled cell does not keep a button and listener from an earlier row.
        if(!appHelpers.isNullOrEmpty(bizList.get(position).get("lati")) && !appHelpers.isNullOrEmpty(bizList.get(position).get("long"))) {
            holder.goBut.setVisibility(View.VISIBLE);

            holder.goBut.setTag(position);
            holder.goBut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    int index = (Integer) view.getTag();

                    // A row with lati " 32.08" and long "34.78 " is trimmed to the URI
                    // geo:32.08,34.78.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(String.format("geo:%s,%s", bizList.get(index).get("lati").trim(), bizList.get(index).get("long").trim())));
                    activity.startActivity(intent);
                }
            });
        }
        else {
            holder.goBut.setVisibility(View.GONE);
        }

        // The same rule as the go button applies: the button shows only when the row has a
        // non-empty value and is hidden otherwise, and the call and SMS buttons follow it too.
        if(!appHelpers.isNullOrEmpty(bizList.get(position).get("email"))) {
            holder.emailBut.setVisibility(View.VISIBLE);

            holder.emailBut.setTag(position);
            holder.emailBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int index = (Integer) view.getTag();

                    try {
                        // Sends to the one address as EXTRA_EMAIL with an empty body, so the
                        // chosen mail app opens a blank message to that recipient.
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{bizList.get(index).get("email") });
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        activity.startActivity(emailIntent);

                    } catch (android.content.ActivityNotFoundException ex) {
                        // When no app can handle the intent, the click's view supplies the
                        // Activity and the toast container, and an error message is shown in place
                        // of a crash.
                        appHelpers.mess((Activity) view.getContext(), (ViewGroup) ((Activity) view.getContext()).findViewById(R.id.custom_toast_layout_id),
                                view.getResources().getString(R.string.menu_label_30), "error");
                    }
                }
            });
        }
        else {
            holder.emailBut.setVisibility(View.GONE);
        }

        if(!appHelpers.isNullOrEmpty(bizList.get(position).get("call"))) {
            holder.callBut.setVisibility(View.VISIBLE);

            holder.callBut.setTag(position);
            holder.callBut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    int index = (Integer) view.getTag();

                    try {
                        Intent callIntent = new Intent(Intent.ACTION_VIEW);
                        // The stored number goes into a tel: URI; ACTION_VIEW opens it in a dialer
                        // and does not place the call.
                        callIntent.setData(Uri.parse(String.format("tel:%s", bizList.get(index).get("call"))));
                        activity.startActivity(callIntent);
                        // Runs only if startActivity returned without throwing, so the flag stays
                        // false when no dialer is found.
                        activitySwitchFlag = true;
                    } catch (android.content.ActivityNotFoundException ex) {
                        appHelpers.mess((Activity) view.getContext(), (ViewGroup) ((Activity) view.getContext()).findViewById(R.id.custom_toast_layout_id),
                                view.getResources().getString(R.string.menu_label_39), "error");
                    }
                }
            });
        }
        else {
            holder.callBut.setVisibility(View.GONE);
        }

        if(!appHelpers.isNullOrEmpty(bizList.get(position).get("sms"))) {
            holder.smsBut.setVisibility(View.VISIBLE);

            holder.smsBut.setTag(position);
            holder.smsBut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    int index = (Integer) view.getTag();

                    try {
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        // A row with sms "123" opens the URI sms:123 in a messaging app.
                        smsIntent.setData(Uri.parse(String.format("sms:%s", bizList.get(index).get("sms"))));
                        activity.startActivity(smsIntent);
                        activitySwitchFlag = true;
                    } catch (android.content.ActivityNotFoundException ex) {
                        appHelpers.mess((Activity) view.getContext(), (ViewGroup) ((Activity) view.getContext()).findViewById(R.id.custom_toast_layout_id),
                                view.getResources().getString(R.string.menu_label_29), "error");
                    }
                }
            });
        }
        else {
            holder.smsBut.setVisibility(View.GONE);
        }

        return vi;
    }
}
