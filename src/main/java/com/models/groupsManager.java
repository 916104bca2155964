/*
 * Loads and deletes customer groups through the admin API and parses group lists. Both requests
 * show a progress indicator on activity, which is cast to MyApp, and send its app id as the
 * business id. Replies arrive in getJSON with their request id, which forwards group and delete
 * replies to the listener and, for SERVER_ERROR, closes the indicator and shows a communication
 * error toast.
 */
package com.models;

import android.app.Activity;
import android.view.ViewGroup;

import com.lormeDex.MyApp;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.PTCustomer;
import com.talnonor.R;

import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.global.TalnonorApplication.getAppContext;
import static devTools.appHelpers.getSession;
import static devTools.appHelpers.isOnline;
import static devTools.appHelpers.mess;

public class groupsManager implements apiClass.OnJsonComplete {

    /**
     * Request ids that getJSON uses to tell which reply arrived; id 0 is handled as a
     * communication failure.
     */
    private static final int SERVER_ERROR = 0;
    private static final int GET_GROUPS = 1;
    private static final int DELETE_GROUP = 2;

    private OnTaskComplete listener;
    private Activity activity;


    /**
     * Leaves activity and listener null, which is enough for getGroups and conectedCustomers since
     * neither reads these fields.
     */
    public groupsManager() {

    }

    public groupsManager(Activity activity, OnTaskComplete li) {
        this.listener = li;
        this.activity = activity;
    }

    public void getGroupsFromServer() {
        if (isOnline(getAppContext())) {
            ((MyApp) activity).showPB("");
            new apiClass(GET_GROUPS, this, getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                    getSession("talnonorUrl", getAppContext()), "getGroupsList", ((MyApp) activity).appData.getAppId()), null);
        } else
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
    }

    /**
     * Asks the server to delete one group by id; the reply reaches the listener as DELETE_GROUP.
     * Offline, nothing is sent and a no-internet toast is shown.
     */
    public void deleteGroup(String id) {
        if (isOnline(getAppContext())) {
            ((MyApp) activity).showPB("");
            new apiClass(DELETE_GROUP, this, getAppContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s&groupid=%s",
                    getSession("talnonorUrl", getAppContext()), "deleteGroup", ((MyApp) activity).appData.getAppId(), id), null);
        } else
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
    }

    /**
     * Parses groups in order. An entry missing any of the five keys read, or whose customers value
     * is not an array, is skipped, and only "1" in connected marks a group connected.
     */
    public static ArrayList<CustomerGroup> getGroups(JSONArray jArr) {
        ArrayList<CustomerGroup> arr = new ArrayList<>();
        for (int i = 0; i < jArr.length(); i++) {
            try {
                JSONObject objJson = (JSONObject) jArr.get(i);
                CustomerGroup ptCG = new CustomerGroup();
                ptCG.setId(objJson.getString("cg_id"));
                ptCG.setName(objJson.getString("cg_name"));
                ptCG.setDescription(objJson.getString("cg_description"));
                ptCG.setConnected((objJson.getString("connected").equals("1")));
                ptCG.setCustomers(objJson.getJSONArray("customers"));
                arr.add(ptCG);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    /**
     * Counts the customers flagged as connected to the group; an empty list gives 0.
     */
    public int conectedCustomers(ArrayList<PTCustomer> customers)
    {
        int c = 0;
        for (PTCustomer customer : customers)
        {
            if(customer.isGroup_connected())
                c++;
        }
        return c;
    }

    /**
     * The progress indicator is closed here only for SERVER_ERROR, and the listener is not called
     * in that case.
     */
    @Override
    public void getJSON(int id, String json) {
        if (id == SERVER_ERROR) {
            ((MyApp) activity).closePB();
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.comunication_error), "error");
        }
        if (id == GET_GROUPS && listener != null) {
            listener.getResponse(GET_GROUPS, json);
        }
        if (id == DELETE_GROUP && listener != null) {
            listener.getResponse(DELETE_GROUP, json);
        }
    }

    public interface OnTaskComplete {
        void getResponse(int id, Object result);
    }
}
