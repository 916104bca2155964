/*
 * Feeds a spinner with PTComboElement rows, drawing each as a text label with an optional picture
 * beside it. The closed spinner view and the drop-down rows both inflate the spinner_form_element
 * layout. Each row keeps its child views in a ViewHolder stored as the row's tag, so recycled rows
 * skip the lookups. A picture is shown only when the four-argument constructor was used; its file
 * name comes from each element's extra data and is loaded through the shared myImageLoader. In the
 * drop-down, the row whose position equals selID is painted with a session colour unless it is
 * position 0.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTComboElement;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

public class formSpinnerAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<PTComboElement> data;
    /**
     * Static, so all instances share one inflater, and each constructor call replaces it with the
     * inflater of the newest activity.
     */
    private static LayoutInflater inflater = null;
    public myImageLoader imageLoader;
    /**
     * Row position highlighted in the drop-down; it is compared with the row position rather than
     * with an element id.
     */
    public int selID;
    public boolean activitySwitchFlag = false, isScrolling;
    /**
     * Stays false after the three-argument constructor, so both view methods then skip the picture
     * and leave picBorder as the layout sets it.
     */
    private boolean hasImages = false;

    public formSpinnerAdapter(Activity activity, ArrayList<PTComboElement> data, int sId) {
        this.activity = activity;
        this.data = data;
        selID = sId;

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(this.activity);
    }

    // The flag value is ignored: using this constructor always enables images.
    public formSpinnerAdapter(Activity activity, ArrayList<PTComboElement> data, int sId, boolean hasImages) {
        this.activity = activity;
        this.data = data;
        selID = sId;

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(this.activity);

        this.hasImages = true;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so use the position or getItem to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        ViewHolder holder = null;
        // Holder lookups run once per inflated row; a recycled row gets its holder back from the
        // tag.
        if (vi == null) {
            vi = inflater.inflate(R.layout.spinner_form_element, parent, false);

            holder = new ViewHolder();
            holder.spinnerValue = (TextView) vi.findViewById(R.id.coboValue);
            holder.picBorder = (LinearLayout)vi.findViewById(R.id.picBorder);
            holder.comboImg = (ImageView)vi.findViewById(R.id.comboImg);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }


        if(this.hasImages)
        {
            holder.picBorder.setVisibility(View.VISIBLE);

            String imgURL = this.data.get(position).getExtraData();
            // getExtraData must not return null, since isEmpty is called on it directly; an empty
            // value shows the avatar drawable instead.
            if(!imgURL.isEmpty())
            {
                // The server base comes from the "talnonorUrl" session value, and the picture sits
                // under its bizImages folder.
                String url = String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", this.activity), imgURL);
                // The request asks for a 100 by 100 image under a bizImages path keyed by the app
                // id; the activity must be a MyApp or the cast throws ClassCastException.
                this.imageLoader.DisplayImage(
                        appHelpers.returnImageURL(url, imgURL),
                        this.activity,
                        holder.comboImg,
                        String.format("bizImages/%s", ((MyApp)activity).appData.getAppId()), 100, 100, false);
            }
            else {
                holder.comboImg.setImageResource(R.drawable.avatar);
            }

            // An empty id hides both the picture and its border, overriding the VISIBLE set above
            // even when extra data named a picture.
            if(!this.data.get(position).getId().isEmpty()){
                holder.comboImg.setVisibility(View.VISIBLE);
                holder.picBorder.setVisibility(View.VISIBLE);
            } else {
                holder.comboImg.setVisibility(View.GONE);
                holder.picBorder.setVisibility(View.GONE);
            }
        }

        holder.spinnerValue.setText(this.data.get(position).getValue());
        holder.spinnerValue.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));

        return vi;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        ViewHolder holder = null;
        if (vi == null) {
            vi = inflater.inflate(R.layout.spinner_form_element, parent, false);

            holder = new ViewHolder();
            holder.spinnerValue = (TextView) vi.findViewById(R.id.coboValue);
            // Only drop-down rows look up spinnerElement, because the highlight background is
            // applied only here.
            holder.spinnerElement = (LinearLayout) vi.findViewById(R.id.spinnerElement);
            holder.picBorder = (LinearLayout)vi.findViewById(R.id.picBorder);
            holder.comboImg = (ImageView)vi.findViewById(R.id.comboImg);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        holder.spinnerValue.setText(this.data.get(position).getValue());


        if(this.hasImages)
        {
            holder.picBorder.setVisibility(View.VISIBLE);

            String imgURL = this.data.get(position).getExtraData();
            if(!imgURL.isEmpty())
            {

                String url = String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", this.activity), imgURL);
                this.imageLoader.DisplayImage(
                        appHelpers.returnImageURL(url, imgURL),
                        this.activity,
                        holder.comboImg,
                        String.format("bizImages/%s", ((MyApp)activity).appData.getAppId()), 100, 100, false);
            }
            else {
                holder.comboImg.setImageResource(R.drawable.avatar);
            }

            if(!this.data.get(position).getId().isEmpty()){
                holder.comboImg.setVisibility(View.VISIBLE);
                holder.picBorder.setVisibility(View.VISIBLE);
            } else {
                holder.comboImg.setVisibility(View.GONE);
                holder.picBorder.setVisibility(View.GONE);
            }
        }

        // With selID 3 only row 3 is coloured; with selID 0 no row is, because position 0 is
        // excluded.
        if(selID == position && position != 0)
        {
            // Color.parseColor throws IllegalArgumentException if the "appManagerColor" session
            // value is not a colour string; the white text keeps the label readable on that
            // background.
            holder.spinnerElement.setBackgroundColor(Color.parseColor(appHelpers.getSession("appManagerColor")));
            holder.spinnerValue.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
        else
        {
            holder.spinnerValue.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
            // Colour 0 is transparent, which clears any highlight a recycled row may still carry.
            holder.spinnerElement.setBackgroundColor(0);
        }
        return vi;
    }

    public static class ViewHolder{
        public ImageView comboImg;
        public LinearLayout spinnerElement;
        public TextView spinnerValue;
        public LinearLayout picBorder;

    }

}
