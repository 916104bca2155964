/*
 * Lists the app's employees from the server and opens an edit screen for a tapped employee. The
 * activity's add menu item opens the same edit screen with a new, empty PTEmployee. The employee
 * list is kept in a field. onCreateView fetches from the server when no list exists yet or when
 * the activity's formeSaved flag is set, and otherwise rebuilds the adapter from the kept list.
 * calendarManager delivers the fetch result to sendResponse, which parses the JSON array and hands
 * it to fillList. onDetach undoes the menu, label and add-item changes made in onCreateView.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.AdminEmployeeAdapter;
import com.biz.dataManagement.PTEmployee;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class EmployeesFragment extends extendAdminFragment implements View.OnClickListener, calendarManager.OnResponse {
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>(); //level data
    RecyclerView list;
    AdminEmployeeAdapter adapter = null;

    /**
     * Survives view recreation while the fragment instance lives, so returning to this screen can
     * skip the server fetch.
     */
    ArrayList<PTEmployee> employeesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.employees));
        ((MyApp)getActivity()).hideOptionMenu();
        ((MyApp)getActivity()).showFAB();


        setSpaceHeight();

        ((MyApp)getActivity()).mAdd.setVisible(true);
        Drawable drawable = ((MyApp)getActivity()).mAdd.getIcon();
        if (drawable != null) {
            // mutate gives this drawable its own state, so the color filter does not tint other
            // drawables loaded from the same resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp)getActivity()).mAdd.setIcon(drawable);
        }

        ((MyApp)getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A fresh PTEmployee is passed as employee_data so the edit screen starts from an
                // empty record under the add title.
                PTEmployee employee = new PTEmployee();
                Bundle arg = new Bundle();
                arg.putString("title", getActivity().getResources().getString(R.string.add_employee));
                arg.putSerializable("employee_data", employee);

                ((MyApp)getActivity()).openFragment("EditEmployeeFragment", true , arg);
                // Returning false leaves the menu event marked as not consumed by this listener.
                return false;
            }
        });

        list = (RecyclerView) view.findViewById(R.id.listBtnList);
        // Example: on first display employeesList is null, so the list is fetched; after a save
        // has set formeSaved it is fetched again; otherwise fillList(null) reuses the kept list.
        if (employeesList == null || ((MyApp)getActivity()).formeSaved) {
            ((MyApp)getActivity()).showPB("");
            new calendarManager(getActivity(), this).getEmployeesFromServer();
        }
        else {
            fillList(null);
        }

        return view;
    }

    /**
     * A null response keeps the current employeesList; a non-null array replaces it with the
     * employees parsed by calendarManager.getEmployees.
     */
    private void fillList(JSONArray response) {

        if (response != null)
            employeesList = calendarManager.getEmployees(response);

        adapter = new AdminEmployeeAdapter(getActivity(), employeesList,
                R.layout.employee_selector,
                new AdminEmployeeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PTEmployee item, int code, String msg) {
                        // The adapter reports outcomes through code: -1 is a completed delete, -2
                        // is an error whose msg is a resource name or raw text, and any other code
                        // is a plain tap that opens the edit screen for that employee.
                        if (code == -1) {
                            appHelpers.showSnackBar(view, getResources().getString(R.string.employee_deleted));
                        }
                        else if (code == -2) {
                            // getIdentifier returns 0 when no resource has that name, and
                            // msg itself is shown then.
                            int res = getActivity().getResources().getIdentifier(msg, "string", getActivity().getPackageName());
                            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), res != 0 ? getResources().getString(res) : msg, "error", false);
                        }
                        else {
                            Bundle arg = new Bundle();
                            arg.putString("title", getActivity().getResources().getString(R.string.edit_employee));
                            arg.putSerializable("employee_data", item);
                            ((MyApp) getActivity()).openFragment("EditEmployeeFragment", true , arg);
                        }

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
                // An offset of 0 means the list is at its top, so the shade is hidden; any
                // positive offset shows it.
                int verticalOffset = recyclerView.computeVerticalScrollOffset();
                if (verticalOffset == 0) {
                    hideShade();
                } else {
                    displayShade();
                }
            }
        });
        ((MyApp) getActivity()).closePB();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).showOptionMenu();
        ((MyApp)getActivity()).mAdd.setVisible(false);
    }

    @Override
    public void sendResponse(int callType, Object response) {
        ((MyApp) getActivity()).closePB();
        // Only callType 300 is handled; any other code just closes the progress indicator.
        if (callType == 300) {
            try {
                JSONArray json = new JSONArray(response.toString());
                // An empty array leaves the list and adapter as they were, so on a first load
                // nothing is shown.
                if (json.length() == 0) {
                    ((MyApp)getActivity()).closePB();
                }
                else
                    fillList(json);
            } catch (JSONException e) {
                // A reply that is not a JSON array is only logged, and the list is left unchanged.
                e.printStackTrace();
            }

        }
    }
}
