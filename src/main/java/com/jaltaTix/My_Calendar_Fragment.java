/*
 * Lists the current user's meetings for the business and keeps a local tbl_events table in step
 * with the server. fillInfo themes the page and the floating add button, then getData fetches the
 * meetings on a background thread. The thread stores its result in responseLevel and posts a code
 * to mainHandler. Code 0 shows an error and goes back, and code 1, sent when offline, shows the
 * list without fetching. Code 2 writes the fetched meetings into the table, deletes this
 * business's rows the server no longer returns, and shows the list. fillList builds the list from
 * calendarManager.get_events().
 */
package com.jaltaTix;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.EventsAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTMeetingObject;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import user.userData;

public class My_Calendar_Fragment extends extendBaseFragment {

    RecyclerView list;
    /**
     * Made in a field initializer, so the handler binds to the looper of the thread that
     * constructs the fragment, and its messages run there rather than on the fetch thread.
     */
    private final mainHandler handler = new mainHandler(this);
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
    EventsAdapter adapter = null;
    LinearLayout imageLayout;
    myImageLoader imageLoader;
    final int OpeningReasonAddMeeting = 2;

    public View onCreateView(final LayoutInflater myInflater,
                             final ViewGroup vg, final Bundle savedInstanceState) {
        super.onCreateView(myInflater, vg, savedInstanceState);

        mainLayout = myInflater.inflate(R.layout.frame_events, vg, false);
        activity = (Activity) mainLayout.getContext();
        this.myInflater = myInflater;
        db = new dbUtils(activity);
        imageLoader = new myImageLoader(activity);
        // The device id serves as the customer id sent to get_cust_meetings.
        customerID = userData.deviceID;
        showNested(false);


        list = (RecyclerView) mainLayout.findViewById(R.id.listBtnList);

        if (checkOnline() != 0) {
            fillBundele();

            hideTopMenuButtons();

            fillInfo();

        } else {
            ((extendLayouts) getActivity()).globalGoBack(true);
        }
        return mainLayout;
    }


    private void fillInfo() {

        // set page label
        setMainLabel(getResources().getString(R.string.menu_label_231));


        TextView addEvent = (TextView) mainLayout.findViewById(R.id.textAddEvent);
        addEvent.setText(getResources().getString(R.string.menu_label_208));
        addEvent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The floating button icon belongs to the activity layout, not this fragment's view, so it
        // is looked up through getActivity().
        ImageView plusIcon = (getActivity().findViewById(R.id.floatingButtonIcon));

        String iconUrl = String.format("%s/templates/%s/calendar.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name());
        String iconName = "calendar.svg";

        // The icon is <themeUrl>/templates/<theme name>/calendar.svg, cached under theme/<theme
        // name>, drawn 50 by 50 and tinted with headerColor of theme color1.
        imageLoader.DisplaySVG(iconUrl, iconName, plusIcon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 50, 50);


        // remove floating button seat
        LinearLayout floatingspace = (LinearLayout) getActivity().findViewById(R.id.floatingspace);
        if (floatingspace != null) {
            floatingspace.setVisibility(View.GONE);
        }


        // Admins never see the add button here.
        if (BizInfo.BizProperty.get_is_admin() == true) {
            getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
        }
        plusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!appHelpers.isOnline(activity)) {
                    appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_230), "error");
                } else {

                    ((extendLayouts) getActivity()).globalResult = 0;
                    // globalResult is cleared before the event form opens, because onResume
                    // rebuilds the list only when it finds globalResult equal to 1.
                    Bundle datatoSend = new Bundle();
                    datatoSend.putString("Label", getResources().getString(R.string.menu_label_215));
                    datatoSend.putString("Layout", "event");
                    datatoSend.putString("ms_view_type", "Calendar");
                    datatoSend.putString("modID", modID);
                    datatoSend.putString("biz_id", biz_id);
                    datatoSend.putString("biz_num_mod", biz_num_mod);
                    datatoSend.putString("biz_mod_mod_name", getResources().getString(R.string.menu_label_215));
                    ((extendLayouts) getActivity()).changeFragment(datatoSend, true, R.anim.slide_in_left_animation, R.anim.slide_in_left_animation, false);


                }
            }
        });


        fillCustData(false);

        getData();

    }

    private void getData() {
        // The result travels back only through the responseLevel and apiError fields plus a
        // message code, so the handler reads those fields once the message arrives.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    if (!appHelpers.isOnline(activity)) {
                        // Being offline is not an error here: code 1 makes the handler build the
                        // list from calendarManager with no fetch.
                        handler.sendEmptyMessage(1);

                    } else {


                        responseLevel = appApi.get_cust_meetings(biz_id, customerID, activity);
                        handler.sendEmptyMessage(2);


                    }
                } catch (Exception e) {
                    // Any failure ends in message 0, which shows the error and navigates back
                    // while the fragment is attached.
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        });
        thread.start();
    }


    /**
     * Each call builds a fresh EventsAdapter with empty click and long-click listeners, sets a
     * vertical LinearLayoutManager and closes the progress indicator. It is reached from handler
     * codes 1 and 2 and from onResume.
     */
    private void fillList() {
        // Set the adapter


        adapter = new EventsAdapter(activity, calendarManager.get_events(), R.layout.event_selector, new EventsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTMeetingObject item) {

            }
        }, new EventsAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTMeetingObject item) {

            }
        });


        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        ((extendLayouts) getActivity()).closePB();

    }

    /**
     * Holds the fragment through a WeakReference so pending messages do not keep it alive; a
     * message that arrives after the fragment is collected is ignored.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<My_Calendar_Fragment> myClassWeakReference;

        public mainHandler(My_Calendar_Fragment reference) {
            myClassWeakReference = new WeakReference<My_Calendar_Fragment>(reference);
        }

        @Override
        public void handleMessage(Message msg) {

            My_Calendar_Fragment reference = myClassWeakReference.get();

            if (reference != null) {
                // Code 0 also needs an attached activity, because it casts getActivity() to
                // extendLayouts to close the progress bar and go back.
                if (msg.what == 0 && reference.getActivity() != null) {
                    (((extendLayouts) reference.getActivity())).closePB();
                    appHelpers.mess(reference.activity, ((ViewGroup) (reference.activity).findViewById(R.id.custom_toast_layout_id)), reference.apiError, "error");
                    (((extendLayouts) reference.getActivity())).globalGoBack(true);
                }

                if (msg.what == 1) {

                    reference.fillList();

                }
                if (msg.what == 2) {

                    try {
                    List<String> strings = new ArrayList();

                    // Only the first record's event_data is checked. Null there means nothing is
                    // saved, so the progress bar closes and the list is not rebuilt. An empty
                    // responseLevel makes get(0) throw, and the catch below closes the progress
                    // bar and goes back.
                    if (((JSONObject) reference.responseLevel.get(0).get("event_data")) == null) {
                        (((extendLayouts) reference.getActivity())).closePB();
                    } else {


                        for (int i = 0; i < reference.responseLevel.size(); i++) {
                            // Each event_data object is copied into a map key by key, and values
                            // keep their JSON types, so a JSON null arrives as JSONObject.NULL,
                            // which sqlNumber writes as NULL.
                            JSONObject jObject = (JSONObject) reference.responseLevel.get(i).get("event_data");
                            Iterator<String> keys = jObject.keys();
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                data.put(key, jObject.get(key));
                            }


                            strings.add(sqlNumber(data.get("meet_id")));

                            // save to db or do update

                            reference.apiError = data.get("meet_id").toString();


                            // Numeric columns go through sqlNumber, while text columns are quoted
                            // here with each ' doubled, so the name O'Neil is written as
                            // 'O''Neil'. meet_biz_id takes the fragment's biz_id as it is.
                            String sql2_info = String.format("insert or replace into tbl_events (meet_id,meet_secondary_id, meet_biz_id, meet_emp_id , meet_emp_name , meet_type_id , meet_type_name , meet_start_timestamp , meet_end_timestamp, meet_cust_name,meet_emp_pic) values (%s,%s,%s,%s,'%s',%s,'%s','%s','%s','%s','%s')",
                                    sqlNumber(data.get("meet_id")), sqlNumber(data.get("meet_secondary_id")), reference.biz_id, sqlNumber(data.get("meet_emp_id")), data.get("meet_emp_name").toString().replace("'", "''"),
                                    sqlNumber(data.get("meet_type_id")), data.get("meet_type_name").toString().replace("'", "''"), String.valueOf(data.get("meet_start_timestamp")).replace("'", "''"), String.valueOf(data.get("meet_end_timestamp")).replace("'", "''"), data.get("meet_cust_name").toString().replace("'", "''"), data.get("meet_emp_pic").toString().replace("'", "''"));


                            reference.db.dbExecuteSQL(sql2_info);

                        }

                        // Deletes this business's stored meetings whose ids were not in the
                        // response, so receiving ids 5 and 7 gives meet_id not in (5,7). The step
                        // is skipped when no ids were collected, so an empty "not in ()" is never
                        // built.
                        if (strings.size() > 0) {
                            String mysmids = appHelpers.join(strings, ",");


                            String sql2_info = String.format("delete from tbl_events where meet_id not in (%s) and meet_biz_id=%s",
                                    mysmids, reference.biz_id);

                            reference.db.dbExecuteSQL(sql2_info);
                        }


                        reference.fillList();
                    }
                    } catch (Exception e) {
                        (((extendLayouts) reference.getActivity())).closePB();
                        // A failure while parsing or writing, such as a missing field, closes the
                        // progress bar, prints the trace and goes back.
                        e.printStackTrace();
                        (((extendLayouts) reference.getActivity())).globalGoBack(true);
                    }

                }


                super.handleMessage(msg);
            }
        }
    }


    /**
     * Formats a value for direct use in SQL. Null and JSONObject.NULL become the keyword NULL, and
     * numbers are written unquoted. Anything else is quoted and escaped by
     * DatabaseUtils.sqlEscapeString, so the string 12 becomes '12'.
     */
    private static String sqlNumber(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return DatabaseUtils.sqlEscapeString(value.toString());
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();

        // The floating button is shared with the activity, so it is shown on resume for non-admins
        // and hidden again on pause.
        if (BizInfo.BizProperty.get_is_admin() != true) {
            getActivity().findViewById(R.id.floatingButton).setVisibility(View.VISIBLE);
        }

        // A globalResult of 1 on return rebuilds the list, and it is reset to 0 so the next resume
        // does not rebuild again.
        if (((extendLayouts) getActivity()).globalResult == 1) {
            fillList();
            ((extendLayouts) getActivity()).globalResult = 0;
        }
    }


    @Override
    public void onPause() {
        getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);

        // WebView.onPause is called by reflection on webView and on webViewAudio when each is set.
        // A failure is logged only when it carries a message, and the pause goes on.
        if (webView != null) {
            try {
                Class
                        .forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webView, (Object[]) null);

            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }


        if (webViewAudio != null) {

            try {
                Class
                        .forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webViewAudio, (Object[]) null);

            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }

        super.onPause();

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The top menu buttons hidden in onCreateView are shown again after the base onDetach.
        showTopMenuButtons();
    }
}
