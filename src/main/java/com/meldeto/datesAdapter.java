/*
 * Fills a list with class dates, each row showing day and month from the date's timestamp, an
 * out-of label with the total places, the number of taken places and up to three customer photos.
 * getView reuses rows through a ViewHolder kept in the view's tag and binds inside a try block, so
 * a row that fails partway is logged and still returned. The total shown is the single value given
 * to the constructor, the same for every row.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTCustomer;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

public class datesAdapter extends BaseAdapter {

    /**
     * Views of one row, found once at inflate time and stored in the row's tag.
     */
    public static class ViewHolder{

        ImageView cust1, cust2, cust3;
        TextView day, month, outof, conectedCustomers;
        LinearLayout seperateLine;
    }

    private int innerViewID = 0;
    private int totalPositions = 0;
    private Activity activity;
    private ArrayList<PTCalendarClassDate> datesList;
    /**
     * Holds the row being built by the latest getView call, which returns it.
     */
    View vi;

    /**
     * Static, so all instances share it; each constructor replaces it with one from its own
     * activity.
     */
    private static LayoutInflater inflater=null;
    public myImageLoader imageLoader;
    public datesAdapter(Activity act, ArrayList<PTCalendarClassDate> timeSlots, int innerRowID, int total) {
        activity = act;
        datesList = timeSlots;
        totalPositions = total;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        innerViewID = innerRowID;

        imageLoader = new myImageLoader(activity);
    }



    public int getCount() {
        return datesList.size();
    }

    /**
     * Returns the position itself as an Integer, not the date object.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        vi=convertView;

        try {

        ViewHolder holder;
        if(convertView==null){
            // Inflated without a parent, so the inflater applies no layout parameters from the row
            // layout's root.
            vi = inflater.inflate(innerViewID, null);

            holder=new ViewHolder();
            holder.cust1 = (ImageView) vi.findViewById(R.id.cust1);
            holder.cust2 = (ImageView) vi.findViewById(R.id.cust2);
            holder.cust3 = (ImageView) vi.findViewById(R.id.cust3);

            holder.seperateLine = (LinearLayout) vi.findViewById(R.id.seperateLine);

            holder.day = (TextView) vi.findViewById(R.id.day);
            holder.month = (TextView) vi.findViewById(R.id.month);
            holder.conectedCustomers = (TextView) vi.findViewById(R.id.conectedCustomers);
            holder.outof = (TextView) vi.findViewById(R.id.outof);

            vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();

            PTCalendarClassDate slot = datesList.get(position);
            // The date string is parsed with Long.valueOf, so a non-numeric value throws and ends
            // in the outer catch.
            String dateString = appHelpers.getEuroDateFromTimestamp(Long.valueOf(slot.getDate()));
            // With limit 2 only the first slash splits: "a/b/c" gives day "a" and month "b/c". A
            // string with no slash has no second part, so spl[1] throws.
            String[] spl = dateString.split("/", 2);
            holder.day.setText(spl[0]);
            holder.month.setText(spl[1]);
            // The localized out-of text and the constructor's total are joined by one space, so a
            // total of 12 shows that text followed by 12.
            holder.outof.setText(String.format("%s %s", activity.getResources().getString(R.string.out_of), totalPositions));
            holder.conectedCustomers.setText(String.valueOf(slot.getTaken_slots()));

            // The last row gets a transparent separator so no line shows below the list; others
            // use the divider color, which also resets recycled rows.
            if(position == datesList.size()-1)
            {
                holder.seperateLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            }
            else
            {
                holder.seperateLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.newsUpBotBackground));
            }


        try {

            // Each of the three photo slots is bound separately; when a date has fewer customers,
            // get throws and the catch shows the avatar. With one customer, cust1 shows that photo
            // while cust2 and cust3 show the avatar.
            if(!slot.getCustomers().get(0).getCust_pic().isEmpty())
            {
                // The picture string is stored as the view's tag before loading.
                holder.cust1.setTag(slot.getCustomers().get(0).getCust_pic());

                imageLoader.DisplayLiveImage(slot.getCustomers().get(0).getCust_pic(), activity, holder.cust1, 100, 100);
            }
            else
            {

                imageLoader.setDrawebleResource(holder.cust1, R.drawable.avatar, 100, 100);
            }
        }
        catch (Exception dd)
        {

            imageLoader.setDrawebleResource(holder.cust1, R.drawable.avatar, 100, 100);
        }


            try {

                // Same handling for the second customer.
                if(!slot.getCustomers().get(1).getCust_pic().isEmpty())
                {
                    holder.cust2.setTag(slot.getCustomers().get(1).getCust_pic());

                    imageLoader.DisplayLiveImage(slot.getCustomers().get(1).getCust_pic(), activity, holder.cust2, 100, 100);
                }
                else
                {

                    imageLoader.setDrawebleResource(holder.cust2, R.drawable.avatar, 100, 100);
                }
            }
            catch (Exception dd)
            {

                imageLoader.setDrawebleResource(holder.cust2, R.drawable.avatar, 100, 100);
            }


            try {

                // Same handling for the third customer; customers past the third are not shown.
                if(!slot.getCustomers().get(2).getCust_pic().isEmpty())
                {

                    holder.cust3.setTag(slot.getCustomers().get(2).getCust_pic());

                    imageLoader.DisplayLiveImage(slot.getCustomers().get(2).getCust_pic(), activity, holder.cust3, 100, 100);
                }
                else
                {

                    imageLoader.setDrawebleResource(holder.cust3, R.drawable.avatar, 100, 100);
                }
            }
            catch (Exception dd)
            {

                imageLoader.setDrawebleResource(holder.cust3, R.drawable.avatar, 100, 100);
            }

        }
        catch (Exception es){
            // Any earlier failure ends up here, and the row is returned only partly bound.
            Log.e("error", String.valueOf(es.getMessage()));
        }

        return vi;
    }
}
