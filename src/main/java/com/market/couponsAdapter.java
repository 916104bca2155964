/*
 * Fills a list-based grid with coupon cards from a list of PTCouponObject, reusing row views
 * through a ViewHolder stored as the view's tag. Each row shows the coupon type, a claim or redeem
 * line that depends on workingOn, the header, and an image loaded through myImageLoader from the
 * talnonorUrl session base. The list is kept by reference, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.market;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTCouponObject;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * Coupons grid of the market. workingOn is 0 for all coupons from the server and 1 for the coupons
 * the user claimed, stored on the device.
 */
public class couponsAdapter extends BaseAdapter
{

    private Activity activity;
    /**
     * The constructor always replaces this initial empty list with the list it is given.
     */
    ArrayList<PTCouponObject> couponsList = new ArrayList<PTCouponObject>();

    public int workingOn = 0;
    /**
     * Static, so it is shared by all instances and reassigned by each constructor from that
     * instance's activity.
     */
    private static LayoutInflater inflater = null;

    public Typeface talnonorFont;

    public myImageLoader imageLoader;

    public couponsAdapter(Activity a, ArrayList<PTCouponObject> d)
    {
        activity = a;
        couponsList = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        talnonorFont = Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf");
        imageLoader = new myImageLoader(activity);
    }

    public int getCount() {
        return couponsList.size();
    }

    /**
     * Returns the position itself, not the coupon object.
     */
    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder
    {
        public TextView cuponType;
        public TextView cuponClaimed;
        public TextView cuponHeader;
        public ImageView cuponImage;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the inflater does not apply the layout params of
            // layout_cupon's root.
            vi = inflater.inflate(R.layout.layout_cupon, null);
            holder = new ViewHolder();
            holder.cuponType = (TextView) vi.findViewById(R.id.cuponType);
            holder.cuponClaimed = (TextView) vi.findViewById(R.id.cuponClaimed);
            holder.cuponHeader = (TextView) vi.findViewById(R.id.cuponHeader);
            holder.cuponImage = (ImageView) vi.findViewById(R.id.cuponImage);
            // The price button belongs to the business app's coupon card.
            vi.findViewById(R.id.btn_ok).setVisibility(View.GONE);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        PTCouponObject coupon = couponsList.get(position);

        // The type is trimmed both for display and for the visibility check, so a type made only
        // of spaces hides the label.
        holder.cuponType.setText(coupon.getType().trim());
        holder.cuponType.setTypeface(talnonorFont);
        holder.cuponType.setVisibility(coupon.getType().trim().equals("") ? View.GONE : View.VISIBLE);

        // Claimed coupons show whether they were redeemed, the others how often they were claimed.
        if (workingOn == 1) {
            holder.cuponClaimed.setText(coupon.getRedeemDate().equals("") ? "" : activity.getResources().getString(R.string.redeemed));
        } else {
            // Escaped quotes in the claims count, a backslash followed by ' or ", are turned back
            // into plain quotes before display; the header below gets the same treatment.
            holder.cuponClaimed.setText(String.format("%s  %s ", coupon.getNumberOfClaims().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""), activity.getResources().getString(R.string.menu_label_116)));
        }
        holder.cuponClaimed.setTypeface(talnonorFont);
        holder.cuponClaimed.setTextColor(ContextCompat.getColor(activity, R.color.talnonorGray));

        holder.cuponHeader.setText(coupon.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.cuponHeader.setTypeface(talnonorFont);
        holder.cuponHeader.setTextColor(ContextCompat.getColor(activity, R.color.talnonorGray));

        try {
            // The URL is the session base plus /bizImages/ plus the trimmed file name, passed
            // through returnImageURL; any exception while loading is only printed.
            imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), coupon.getCouponImageName().trim()), coupon.getCouponImageName().trim()), activity, holder.cuponImage, "bizImages", 320, 200);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return vi;
    }
}
