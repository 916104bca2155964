/*
 * Supplies ListView rows for a list of classes, each showing the class name, a duration text built
 * from a three-part colon-separated value, the employee name and the employee picture. All rows
 * are coloured from the theme held in BizProperty.themeObject. Rows are recycled through a
 * ViewHolder kept as the view's tag, so child views are looked up only when a row is first
 * inflated.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.PTCalendarClass;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class ClassesAdapter extends BaseAdapter
{
    // This is static, so every instance shares one inflater, and each constructor call replaces it
    // with one from its own activity.
    private static LayoutInflater inflater;
    private ArrayList<PTCalendarClass> classesList = new ArrayList<>();
    public boolean activitySwitchFlag = false;
    public boolean isScrolling;
    private Activity activity;
    private int layoutID;
    View vi;
    public myImageLoader imageLoader;

    public ClassesAdapter(Activity activity, ArrayList<PTCalendarClass> classesList, int layoutID)
    {
        this.activity = activity;
        this.classesList = classesList;
        this.layoutID = layoutID;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(this.activity);
    }

    @Override
    public int getCount() {
        return classesList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the class object at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup viewGroup) {
        vi = convertView;
        ViewHolder holder;
        if (convertView == null)
        {
            // Inflating with a null parent means the row root's layout parameters are not resolved
            // against the list; holder.pos is set only here, so a recycled row keeps the position
            // it was first created for.
            vi = inflater.inflate(layoutID, null);
            holder = new ViewHolder();
            holder.className = (TextView) vi.findViewById(R.id.className);
            holder.durationLabel = (TextView) vi.findViewById(R.id.durationLabel);
            holder.durationText = (TextView) vi.findViewById(R.id.durationText);
            holder.withLabel = (TextView) vi.findViewById(R.id.withLabel);
            holder.withText = (TextView) vi.findViewById(R.id.withText);
            holder.employeePic = (ImageView) vi.findViewById(R.id.employeePic);
            holder.employeBorder = (LinearLayout) vi.findViewById(R.id.employeBorder);
            holder.card_view = (CardView) vi.findViewById(R.id.card_view);
            holder.pos = pos;
            vi.setTag(holder);
        }
        else
            holder = (ViewHolder) vi.getTag();
        holder.className.setText(String.format("%s:",classesList.get(pos).getClass_name()));
        // Theme colours are parsed with Color.parseColor on every bind, so each theme value must
        // be a colour string it accepts, or it throws IllegalArgumentException.
        holder.className.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        String durationLabelText = activity.getResources().getString(R.string.menu_label_444);
        holder.durationLabel.setText(String.format("%s:",durationLabelText));
        holder.durationLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
        // Duration is stored as "days:hours:minutes"; zero parts are skipped
        String[] times = classesList.get(pos).getClass_duration().split(":");
        // Each part that is not "0" is printed with its unit label, with a trailing space after
        // the first two. For example, 0:1:30 skips the first part and shows 1 and its label, then
        // 30 and its label. The value needs three colon-separated parts, since times[2] is read.
        String textDuration = String.format("%s%s%s",
                times[0].equals("0") ? "" : String.format("%s %s ", times[0], activity.getResources().getString(R.string.menu_label_381)),
                times[1].equals("0") ? "" : String.format("%s %s ", times[1],activity.getResources().getString(R.string.menu_label_446)),
                times[2].equals("0") ? "" : String.format("%s %s", times[2],activity.getResources().getString(R.string.menu_label_447)));
        holder.durationText.setText(textDuration);
        holder.durationText.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        String withLabelText = activity.getResources().getString(R.string.menu_label_209);
        holder.withLabel.setText(String.format("%s:",withLabelText));
        holder.withLabel.setTextColor(appHelpers.transColor(BizProperty.themeObject.getBiz_theme_color2()));
        String employeename = classesList.get(pos).getEmployee_name();
        holder.withText.setText(employeename);
        holder.withText.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        holder.card_view.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));
        // An empty picture sets the default avatar. Any exception while loading is only logged
        // with its message, and the recycled view keeps whatever image it showed before.
        try
        {
            if (!classesList.get(pos).getEmployee_pic().isEmpty())
                imageLoader.DisplayImage(classesList.get(pos).getEmployee_pic(), activity, holder.employeePic, String.format("bizImages/%s", BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, false);
            else
                holder.employeePic.setImageResource(R.drawable.avatar);
        }
        catch (Exception ex)
        {
            if (ex.getMessage() != null)
                Log.e("error", ex.getMessage());
        }
        return vi;
    }

    // Holds the looked-up child views of one row so getView can reuse them from the tag without
    // calling findViewById again.
    public static class ViewHolder
    {
        public TextView className,durationLabel,durationText,withLabel,withText;
        public ImageView employeePic;
        public LinearLayout employeBorder;
        public int pos;
        public CardView card_view;
    }
}
