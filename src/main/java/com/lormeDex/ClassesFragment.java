/*
 * Lists the business's calendar classes for the admin and opens ClassFragment to add or edit one.
 * onCreateView sets up the activity chrome and the add menu item. It then asks calendarManager for
 * classes when none are cached or the activity's formeSaved flag is set, and the JSON returns
 * through sendResponse into fillList. Otherwise fillList(null) reuses the cached classesList,
 * employees and services. The adapter's click callback uses negative positions as status codes
 * rather than rows.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeto.AdminClassesAdapter;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTService;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassesFragment extends extendAdminFragment implements View.OnClickListener,
        calendarManager.OnResponse{

    /**
     * Response code checked in sendResponse; replies with any other code are ignored.
     */
    static int GET_CLASSES = 14;
    RecyclerView list;
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
    ArrayList<PTCalendarClass> classesList;
    AdminClassesAdapter adapter = null;
    /**
     * Kept from the last server reply so the add action can hand them to a new class; both stay
     * null until the first reply is parsed.
     */
    private ArrayList<PTEmployee> employees;
    private ArrayList<PTService> services;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.classes));
        ((MyApp) getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).showFAB();
        setSpaceHeight();

        ((MyApp) getActivity()).mAdd.setVisible(true);
        Drawable drawable = ((MyApp) getActivity()).mAdd.getIcon();
        if (drawable != null) {
            // mutate gives this drawable its own state, so the MULTIPLY tint does not change other
            // users of the same icon resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).mAdd.setIcon(drawable);
        }
        ((MyApp) getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // A new empty class carrying the loaded employees and services, titled as an add
                // in the bundle.
                PTCalendarClass calendarClassData = new PTCalendarClass();
                calendarClassData.setEmployees(employees);
                calendarClassData.setServices(services);
                Bundle bundle = new Bundle();
                bundle.putString("title", getActivity().getResources().getString(R.string.add_class));
                bundle.putSerializable("class_data", calendarClassData);
                ((MyApp) getActivity()).openFragment("ClassFragment", true, bundle);

                return false;
            }
        });

        list = (RecyclerView) view.findViewById(R.id.listBtnList);

        // formeSaved forces a fresh server load even when a list is cached, e.g. after an edit has
        // been saved.
        if (classesList == null || ((MyApp) getActivity()).formeSaved){
            ((MyApp)getActivity()).showPB("");
            calendarManager calendarManager = new calendarManager(getActivity(), ClassesFragment.this);
            calendarManager.getClassesFromServer();
        }else {
            fillList(null);
        }

        return view;
    }

    private void fillList(JSONObject response){

        // With null, the cached lists are reused. If a key is missing, the JSONException is
        // printed and every field not yet assigned keeps its old value; e.g. a missing "services"
        // key updates employees only.
        if (response != null){
            try {
                employees = calendarManager.getEmployees(response.getJSONArray("employee"));
                services = calendarManager.getServices(response.getJSONArray("services"));
                classesList = calendarManager.getClassesFromJson(response.getJSONArray("data"), employees, services);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        adapter = new AdminClassesAdapter(getActivity(), classesList, R.layout.classes_admin_selector, new AdminClassesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTCalendarClass item, int itemPosition, String messageData) {
                // -1 means a class was deleted, -2 carries a string resource name in messageData
                // that is looked up by name, -3 means the class cannot be deleted, and any other
                // position opens that class for editing.
                if (itemPosition == -1){
                    displayNoListData();
                    appHelpers.showSnackBar(view, getResources().getString(R.string.class_deleted));
                }else if (itemPosition == -2){

                    int message_id = getActivity().getResources().getIdentifier(messageData, "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity(), (ViewGroup)view.findViewById(R.id.custom_toast_layout_id), getResources().getString(message_id), "error", false);
                }else if (itemPosition == -3) {
                    appHelpers.mess(getActivity(), (ViewGroup)view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.cant_delete_class), "error", false);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("class_data", item);
                    ((MyApp) getActivity()).openFragment("ClassFragment", true, bundle);
                }
            }});

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An offset of 0 means the list is scrolled to the very top.
                if(recyclerView.computeVerticalScrollOffset() == 0)
                    hideShade();
                else
                    displayShade();
            }
        });

        // Toggles the empty-state text for the list just built, then clears the progress bar.
        displayNoListData();

        ((MyApp)getActivity()).closePB();
    }

    /**
     * Shows the "no classes yet" text when classesList is empty and hides it otherwise; any
     * exception, such as classesList still being null, is ignored and leaves visibility unchanged.
     */
    private void displayNoListData(){
        try{
            if (classesList.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.noclassesyet));
            }else
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
        }catch (Exception e){}
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach (){
        // Undoes the chrome set in onCreateView: hides the label, restores the option menu and
        // hides the add item.
        super.onDetach();

        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).showOptionMenu();
        ((MyApp) getActivity()).mAdd.setVisible(false);
    }

    @Override
    public void sendResponse(int code, Object response) {

        // A reply that arrives after detaching is dropped, since the later steps need the
        // activity.
        if (getActivity() == null) {
            return;
        }
        ((MyApp)getActivity()).closePB();

        if (code == GET_CLASSES) {
            try {
                // The response is turned back into text and reparsed; malformed JSON is only
                // printed, which leaves the list unbuilt.
                JSONObject object = new JSONObject(response.toString());
                fillList(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
