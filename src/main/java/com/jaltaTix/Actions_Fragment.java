/*
 * Builds a menu screen from the navigation entries that BizInfo.BizProperty.get_tabbar returns for
 * the single argument "3". Each row shows the entry's label and an SVG icon. A tap is dispatched
 * either to a module or to a named Utils call. onCreateView fills tabbarNavigationList and copies
 * its values, read under the keys "0" to "size-1", into the list behind the adapter. menuClickDo
 * reads the same map again by the tapped position, so both depend on those string keys matching
 * list positions.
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
import com.global.Utils;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Actions_Fragment extends extendBaseFragment {

    private ArrayAdapter<String> adapter;
    private ArrayList<String> menuValues;
    private ListView MenulistView;
    ArrayList<PTNotificationObject> responseLevel = new ArrayList<>();
    ListView list;
    public boolean pagerpouse = false;
    /**
     * Set inside the list initializer in onCreateView and read again by menuClickDo, so a click is
     * only valid after onCreateView has run.
     */
    private HashMap<String, Object> tabbarNavigationList;
    private String usersInstallLabel = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mainLayout = inflater.inflate(R.layout.pack_menu, container, false);
        activity = (Activity) mainLayout.getContext();
        myInflater = inflater;
        db = new dbUtils(activity);
        fillBundele();
        setMainLabel(biz_mod_mod_name);
        ((extendLayouts) getActivity()).closePB();

        MenulistView = (ListView) mainLayout.findViewById(R.id.pack_menu_list);
        pagerpouse = true;

        // Double-brace initialization: the anonymous ArrayList's instance initializer fetches the
        // map and adds each entry. This local shadows the menuValues field, and the adapter below
        // reads the local.
        ArrayList<JSONObject> menuValues = new ArrayList<JSONObject>() {{

            ArrayList<String> ar = new ArrayList<String>();
            ar.add("3");
            tabbarNavigationList = BizInfo.BizProperty.get_tabbar(ar, activity);

            int size = tabbarNavigationList.size();

            // Keys are rebuilt as the strings "0", "1", and so on. If a key is absent, get returns
            // null and a null entry is added at that position.
            for (int ind = 0; ind < size; ind++) {

                JSONObject jsn = (JSONObject) tabbarNavigationList.get("" + ind + "");

                add(jsn);

            }


        }};


        imageLoader = new myImageLoader(activity);
        // Rows use text1 in pack_menu_item. ArrayAdapter first sets that text to the JSONObject's
        // toString, and getView then overwrites it with the trimmed fu_label.
        ArrayAdapter<JSONObject> adapter = new ArrayAdapter<JSONObject>(activity, R.layout.pack_menu_item, android.R.id.text1, menuValues) {
            @NonNull
            @Override
            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
                final JSONObject jjobj = menuValues.get(position);
                View view = super.getView(position, convertView, parent);

                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                try {

                    textView.setText(jjobj.getString("fu_label").trim());


                    final ImageView iconImageView = (ImageView) view.findViewById(R.id.actionImage);

                    // The icon name comes from fu_id. For fu_id "12" it becomes "12.svg", fetched
                    // from <themeUrl>/templates/<theme name>/12.svg. The loader also gets the
                    // folder theme/<theme name>, theme color2 and a 27 by 27 size.
                    String svg_actionName = String.format("%s.svg", jjobj.getString("fu_id"));
                    String actionsURL = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity),
                            BizInfo.BizProperty.themeObject.getBiz_theme_name(), svg_actionName);

                    String themeFolder = String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name());

                    int wIcon = 27;
                    int hIcon = 27;
                    imageLoader.DisplaySVG(actionsURL, svg_actionName, iconImageView, themeFolder, BizInfo.BizProperty.themeObject.getBiz_theme_color2(), wIcon, hIcon);

                } catch (JSONException e) {

                    // A missing fu_label or fu_id stops the row here. The text then stays as set
                    // by super.getView, and no icon is requested.
                    e.printStackTrace();
                }


                return view;
            }


        };


        com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter animAdapter =
                new com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter(adapter);
        animAdapter.setAbsListView(MenulistView);

        if (animAdapter.getViewAnimator() != null) {

            animAdapter.getViewAnimator().setAnimationDurationMillis(80);
        }

        MenulistView.setAdapter(adapter);


        MenulistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


                // The list position doubles as the map key, matching how the rows were built.
                menuClickDo(position);
            }
        });


        return mainLayout;
    }


    /**
     * Looks up the tapped entry by its string key, then branches on fu_id. Any failure, including
     * a missing field or a non-numeric fu_info, is caught and only printed.
     */
    public void menuClickDo(int position) {

        JSONObject jsn = (JSONObject) tabbarNavigationList.get("" + position + "");
        Utils utlt = new Utils(activity, this);

        try {
            // For fu_id "32", fu_info must parse as an int row id: "15" becomes 15. The label and
            // the fuselector view type are copied into a PTBizModData that opens with "0".
            if (jsn.getString("fu_id").equals("32")) {


                PTBizModData data = new PTBizModData();
                data.setRow_id(Integer.parseInt(jsn.getString("fu_info")));
                data.setBiz_mod_id("32");
                data.setBiz_mod_name(jsn.getString("fu_label"));
                data.setIncludesStructure(true);
                data.setViewType(jsn.getString("fuselector"));

                utlt.openModule(data, "0");


            } else {

                // Every other entry stores fu_info on the Utils instance before calling the method
                // named by fuselector, so the called code can read it.
                utlt.setClickedInfo(jsn.getString("fu_info"));
                utlt.callByName(jsn.getString("fuselector"));


            }

        } catch (Exception e) {

            e.printStackTrace();

        }


    }


    @Override
    public void onResume() {
        // Nested view is hidden before the base class resumes.
        showNested(false);
        super.onResume();
    }


}
