/*
 * Shows the services of one employee, taken from the fragment arguments, in a vertical list, and
 * sends the whole list to the server when the save button is tapped. The list reference read in
 * onCreateView is the same one given to the adapter and later passed to the save call. The save
 * button disables itself on tap. calendarManager reports back through sendResponse, and each
 * handled reply makes the button clickable again. A save reply also sets the activity's formeSaved
 * flag, which EmployeesFragment reads to decide whether to reload employees from the server.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldeto.EmployeeServiceAdapter;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTService;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeServiceFragment extends extendAdminFragment implements View.OnClickListener, calendarManager.OnResponse {
   RecyclerView list;
    EmployeeServiceAdapter adapter = null;

    /**
     * Callback code that sendResponse treats as the reply to the save request; code 0 is handled
     * separately as an error with a plain string payload.
     */
    private static final int SAVE_EMPLOYEE_SERVICE = 8;

    PTEmployee employee;
    ArrayList<PTService> serviceList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        // The arguments must be present and hold a PTEmployee under employee_data; otherwise this
        // line or the next fails with a null dereference.
        employee = (PTEmployee) bundle.getSerializable("employee_data");
        serviceList = employee.getServices();

        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(bundle.getString("title"));
        setSpaceHeight();
        ((MyApp)getActivity()).mAdd.setVisible(false);

        list = view.findViewById(R.id.listBtnList);
        LinearLayout saveForm = view.findViewById(R.id.btn_save_form);
        saveForm.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

        saveForm.setOnClickListener(this);
        // The listener returns false, so normal touch handling still runs. On release it forces a
        // click only while the view is clickable, so once onClick has disabled the button no click
        // is forced.
        saveForm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus() && v.isClickable())
                        v.performClick();
                }
                return false;
            }
        });

        fillList();


        return view;
    }


    /**
     * Builds the adapter with click and long-click handlers that do nothing, attaches it with a
     * vertical layout, and closes the progress indicator.
     */
    private void fillList() {
        adapter = new EmployeeServiceAdapter(getActivity(), serviceList,
                R.layout.admin_employee_service_element,
                new EmployeeServiceAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PTService item) {
                    }
                }, new EmployeeServiceAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTService item) {
            }
        });
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An offset of 0 means the list is at its top, so the shade is hidden; after
                // scrolling down by any amount, for example to offset 40, the shade is shown.
                int verticalOffset = recyclerView.computeVerticalScrollOffset();
                if (verticalOffset == 0) {
                    hideShade();
                } else {
                    displayShade();
                }
            }
        });

        ((MyApp)getActivity()).closePB();
    }

    private void saveEmployeService() {
        ((MyApp)getActivity()).showPB("");
        // Passing this as the listener routes the server reply to sendResponse; the full
        // serviceList is sent, not only the entries that changed.
        new calendarManager(getActivity(), this).seveEmployeeServiceServer(((MyApp)getActivity()).appData.getAppId(), employee.getEmployeeId(), serviceList);
    }

    /**
     * Undoes what onCreateView set on the activity: removes the title label and shows the add menu
     * item again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).mAdd.setVisible(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_form) {
            // The button stays disabled until sendResponse re-enables it, so a second tap cannot
            // send another save while one is pending.
            v.setClickable(false);
            savedLocal = true;
            saveEmployeService();
        }

        super.onClick(v);
    }

    @Override
    public void sendResponse(int code, Object response) {
        ((MyApp)getActivity()).closePB();
        // Code 0 carries a String error message; the button is re-enabled so the user can try
        // again.
        if (code == 0) {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) response, "error", false);
            view.findViewById(R.id.btn_save_form).setClickable(true);
        }

        // The saved flag is set as soon as any save reply arrives, before the reply's own code is
        // checked, so a rejected save also makes EmployeesFragment reload.
        if (code == SAVE_EMPLOYEE_SERVICE) {
            ((MyApp)getActivity()).formeSaved = true;
            view.findViewById(R.id.btn_save_form).setClickable(true);
            try {
                JSONObject json = new JSONObject(response.toString());
                // A code of "1" means success; any other value shows the message field, which is
                // first looked up as a string resource name.
                if (json.getString("code").equals("1")) {
                    appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
                }
                else {
                    // getIdentifier returns 0 when no string resource has that name, and
                    // getString(0) would throw, so the message text itself is shown then.
                    int resID = getActivity().getResources().getIdentifier(json.getString("message"), "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), resID != 0 ? getResources().getString(resID) : json.getString("message"), "error", false);

                }
            } catch (JSONException e) {
                // A malformed reply is only logged; the button was already re-enabled above, so
                // saving can be retried.
                e.printStackTrace();
            }
        }
    }
}
