/*
 * Backs a spinner of employees, where the closed spinner and the drop-down both show each
 * employee's name in the theme's second color and, when the employee has an id, a photo or avatar
 * inside a border tinted from that color. An employee with an empty id shows only the name, with
 * image and border hidden but still taking space. Drop-down rows also highlight the entry at selID
 * with the theme's fifth color, except at position 0. Both methods read the shared business theme
 * and info objects, which must be loaded before the spinner draws.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTEmployee;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

public class employeeAdapter extends BaseAdapter {

    /**
     * spinnerElement is looked up only in getDropDownView; the other fields are filled in both
     * paths.
     */
    public static class ViewHolder {
        TextView employeeName;
        ImageView imgEmployee;
        public LinearLayout spinnerElement, employeBorder;


    }

    private Activity activity;
    private ArrayList<PTEmployee> data;
    public myImageLoader imageLoader;
    /**
     * Index of the entry to highlight in the drop-down, fixed at construction.
     */
    private int selID;


    public employeeAdapter(Activity a, ArrayList<PTEmployee> d, int selectedID) {
        activity = a;
        data = d;
        selID = selectedID;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(activity);

    }

    public boolean isScrolling;

    public boolean activitySwitchFlag=false;
    /**
     * Static, so every instance shares it; each constructor replaces it.
     */
    private static LayoutInflater inflater = null;

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the PTEmployee at position; getView casts it back for each field it reads.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated from the fixed employee layout only when no recycled view is given;
        // otherwise the holder stored in its tag is reused.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.spinner_employee_element, parent, false);

            holder = new ViewHolder();

            holder.employeeName = (TextView) convertView.findViewById(R.id.employeeName);
            holder.imgEmployee = (ImageView) convertView.findViewById(R.id.imgEmployee);
            holder.employeBorder = (LinearLayout) convertView.findViewById(R.id.employeBorder);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        holder.employeeName.setText(((PTEmployee)getItem(position)).getName());

        // Color.parseColor throws if the theme color string is not in a format it accepts.
        holder.employeeName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


        // INVISIBLE, unlike GONE, keeps the space of image and border, so the name sits where it
        // does in rows with photos.
        if(((PTEmployee)getItem(position)).getEmployeeId().isEmpty())
        {
            holder.imgEmployee.setVisibility(View.INVISIBLE);
            holder.employeBorder.setVisibility(View.INVISIBLE);

        }
        else
        {
            // Set back to VISIBLE because a recycled row may have been hidden for an employee
            // without an id.
            holder.imgEmployee.setVisibility(View.VISIBLE);
            holder.employeBorder.setVisibility(View.VISIBLE);

            // An empty picture name falls back to the bundled avatar; others are resolved under
            // /bizImages/ from the session base address and cached per business id at 100 by 100.
            String employeePic = ((PTEmployee)getItem(position)).getEmployeePic();

            if (!employeePic.isEmpty()) {
                // build full url
                String fullEmployeePictureUrl = appHelpers.returnImageURL(String.format("%s%s", appHelpers.getSession("talnonorUrl",activity), "/bizImages/" + employeePic), employeePic);
                // set image source
                imageLoader.DisplayImage(fullEmployeePictureUrl, activity, holder.imgEmployee, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, false);
            } else {
                holder.imgEmployee.setImageResource(R.drawable.avatar);
            }

            // SRC_IN replaces the border drawable's color with the filter color while keeping its
            // shape and alpha; the color comes from transColor applied to theme color 2.
            holder.employeBorder.getBackground().setColorFilter(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), PorterDuff.Mode.SRC_IN);

        }


        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.spinner_employee_element, parent, false);

            holder = new ViewHolder();

            holder.employeeName = (TextView) convertView.findViewById(R.id.employeeName);
            holder.imgEmployee = (ImageView) convertView.findViewById(R.id.imgEmployee);
            holder.spinnerElement = (LinearLayout) convertView.findViewById(R.id.spinnerElement);
            holder.employeBorder = (LinearLayout) convertView.findViewById(R.id.employeBorder);


            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        holder.employeeName.setText(((PTEmployee)getItem(position)).getName());
        holder.employeeName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


        // Same id, photo and border rules as in getView.
        if(((PTEmployee)getItem(position)).getEmployeeId().isEmpty())
        {
            holder.imgEmployee.setVisibility(View.INVISIBLE);
            holder.employeBorder.setVisibility(View.INVISIBLE);

        }
        else
        {
            holder.imgEmployee.setVisibility(View.VISIBLE);
            holder.employeBorder.setVisibility(View.VISIBLE);

            String employeePic = ((PTEmployee)getItem(position)).getEmployeePic();

            if (!employeePic.isEmpty()) {
                // build full url
                String fullEmployeePictureUrl = appHelpers.returnImageURL(String.format("%s%s", appHelpers.getSession("talnonorUrl",activity), "/bizImages/" + employeePic), employeePic);
                // set image source
                imageLoader.DisplayImage(fullEmployeePictureUrl, activity, holder.imgEmployee, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, false);
            } else {
                holder.imgEmployee.setImageResource(R.drawable.avatar);
            }

            holder.employeBorder.getBackground().setColorFilter(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), PorterDuff.Mode.SRC_IN);

        }


        // Position 0 is never highlighted: with selID 0 no row is colored, and with selID 2 only
        // the third row is.
        if (selID == position && position!=0) {

            holder.spinnerElement.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));

        } else {
            // Fully transparent, clearing a highlight left on a recycled row.
            holder.spinnerElement.setBackgroundColor(0x00000000);
        }

        return convertView;
    }



    }
