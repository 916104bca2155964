/*
 * Shows the business's filtered modules as a themed list in which each row has the module name and
 * an SVG icon, and tapping a row opens that module. onCreateView inflates the layout and reads the
 * fragment arguments. It then sets the title from biz_mod_mod_name and closes the activity's
 * progress indicator before building the rows. Rows and clicks both read
 * get_filtered_biz_modules() by the string of a zero-based index, so the map is expected to hold
 * the keys "0" up to its size minus one.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTNotificationObject;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

public class Modules_Fragment extends extendBaseFragment {

    ListView list;
    ArrayList<PTNotificationObject> responseLevel = new ArrayList<PTNotificationObject>();
    public boolean pagerpouse = false;

    public View onCreateView(final LayoutInflater myInflater,
                             final ViewGroup vg, final Bundle savedInstanceState) {
        super.onCreateView(myInflater, vg, savedInstanceState);

        mainLayout = myInflater.inflate(R.layout.pack_menu, vg, false);
        activity = (Activity) mainLayout.getContext();

        this.myInflater = myInflater;
        db = new dbUtils(activity);
        fillBundele();

        setMainLabel(biz_mod_mod_name);

        if (getActivity() != null) {
            ((extendLayouts) getActivity()).closePB();
        }

        ListView list = (ListView)mainLayout.findViewById(R.id.pack_menu_list);

        pagerpouse = true;

        // The rows are filled in an instance initializer that reads the keys "0", "1", and so on
        // in order, so row order follows those keys; a map with three modules gives rows for "0",
        // "1" and "2".
        ArrayList<PTBizModData> myWorks = new ArrayList<PTBizModData>() {

            private static final long serialVersionUID = -1773393753338094625L;

            {
                for (int i = 0; i < BizInfo.BizProperty.get_filtered_biz_modules().size(); i++) {
                    PTBizModData myObject = BizInfo.BizProperty.get_filtered_biz_modules().get(String.valueOf(i)) ;
                    myObject.getBiz_mod_name();
                    add(myObject);
                }

            }
        };
        imageLoader = new myImageLoader(activity);


        ArrayAdapter<PTBizModData> adapter = new ArrayAdapter<PTBizModData>(activity, R.layout.pack_menu_item, android.R.id.text1, myWorks) {

            @NonNull
            @Override
            public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {

                final PTBizModData data = myWorks.get(position);

                // Let the adapter handle setting up the row views
                View row = super.getView(position, convertView, parent);

                TextView primary = (row.findViewById(android.R.id.text1));
                // Every row's text color is parsed from theme color2, and Color.parseColor throws
                // on a string it cannot parse.
                primary.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                primary.setText(data.getBiz_mod_name());

                ImageView primaryIcon = (ImageView) row.findViewById(R.id.actionImage);


                // The icon name comes from the module id, so id 12 gives mod12.svg, fetched from
                // <themeUrl>/templates/<theme name>/mod12.svg, stored under theme/<theme name> and
                // drawn 27 by 27 in color2.
                String iconName = String.format("mod%s.svg", data.getBiz_mod_id());
                String iconUrl = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name(), iconName);


                imageLoader.DisplaySVG(iconUrl, iconName, primaryIcon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color2(),27,27);


                return row;
            }
        };


        // The animation wrapper is given the list view and an 80 ms duration; its view animator is
        // checked for null before the duration is set.
        SwingBottomInAnimationAdapter listAdapter = new SwingBottomInAnimationAdapter(adapter);
        listAdapter.setAbsListView(list);
        if(listAdapter.getViewAnimator() != null){listAdapter.getViewAnimator().setAnimationDurationMillis(80);}
        list.setAdapter(adapter);





        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The tapped position becomes the same string key used to build the rows, so
                // position 0 opens the module stored under "0".
                PTBizModData myObject = BizInfo.BizProperty.get_filtered_biz_modules().get(String.valueOf(position));


                openModule(myObject.getBiz_mod_id());




            }
        });




        return mainLayout;
    }

    @Override
    public void onResume() {



        // Nested content is hidden again on every resume, before the base class resumes.
        showNested(false);


        super.onResume();
    }
}
