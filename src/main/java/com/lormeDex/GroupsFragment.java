/*
 * Shows the customer groups in a list inside the host activity (cast to MyApp) and lets the user
 * add, edit or delete them. onCreateView sets up the activity's label, menu and floating button,
 * and wires the add item to open EditGroupFragment with an empty CustomerGroup. It then either
 * asks groupsManager for the groups from the server or redraws the list this instance already
 * holds. The server reply comes back through getResponse, whose JSON array fillList turns into
 * groupsList and a new GroupAdapter. onDetach undoes the activity changes made in onCreateView.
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
import android.widget.TextView;

import com.meldeto.GroupAdapter;
import com.biz.dataManagement.CustomerGroup;
import com.models.groupsManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupsFragment extends extendAdminFragment implements View.OnClickListener, groupsManager.OnTaskComplete {
    /**
     * Request code checked in getResponse; a reply with any other code is ignored.
     */
    static int GET_GROUPS = 1;
    /**
     * Stays null until the first server reply is parsed, and is kept on the instance so a
     * recreated view can reuse it.
     */
    ArrayList<CustomerGroup> groupsList;
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<>();
    RecyclerView list;
    GroupAdapter adapter = null;

    /**
     * Must run after groupsList is set. Any exception, such as groupsList still null or no
     * noSearchResult view in the activity, is caught and leaves the visibility as it was.
     */
    private void displayNoListData() {

        try {
            if (groupsList.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                TextView tv = (TextView) getActivity().findViewById(R.id.noSearchResult);
                tv.setText(getResources().getString(R.string.no_groups));
            } else getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // view is an inherited field; it is assigned before the super call and is later used by
        // fillList as the snackbar anchor.
        view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        // set fragment UI
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.groups));
        ((MyApp) getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).showFAB();
        setSpaceHeight();

        ((MyApp) getActivity()).mAdd.setVisible(true);
        final Drawable icon = ((MyApp) getActivity()).mAdd.getIcon();
        if (icon != null) {
            final Drawable iconCopy = icon.mutate(); // mutate so the tint isn't shared with other uses of the drawable
            iconCopy.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            (((MyApp) getActivity()).mAdd).setIcon(iconCopy);
        }
        (((MyApp) getActivity()).mAdd).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                // A new, blank CustomerGroup goes to EditGroupFragment as group_data, under the
                // add_group title, so the edit screen creates a group instead of changing one.
                CustomerGroup group = new CustomerGroup();
                Bundle bundle = new Bundle();
                bundle.putString("title", getActivity().getResources().getString(R.string.add_group));
                bundle.putSerializable("group_data", group);
                ((MyApp) getActivity()).openFragment("EditGroupFragment", true, bundle);

                // Returns false, so the click is not reported as consumed.
                return false;
            }
        });

        // Get list layout
        list = (RecyclerView) view.findViewById(R.id.listBtnList);

        // Groups are fetched on the first display or whenever the activity's formeSaved flag is
        // set; otherwise the list kept in this instance is shown again through fillList(null).
        if (groupsList == null || ((MyApp) getActivity()).formeSaved) {
            new groupsManager(getActivity(), this).getGroupsFromServer();
        } else fillList(null);

        return view;
    }

    /**
     * A null argument keeps the current groupsList; a non-null array replaces it with the groups
     * parsed by groupsManager.getGroups. Each call builds a new adapter, attaches it, refreshes
     * the empty message and closes the activity's progress bar.
     */
    private void fillList(JSONArray resultList) {

        if (resultList != null) groupsList = groupsManager.getGroups(resultList);

        adapter = new GroupAdapter(getActivity(), groupsList, R.layout.admin_groups_element, new GroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CustomerGroup group, int position) {
                // The adapter reports a deletion with position -1, and the empty check runs again
                // so the message can appear once no groups remain.
                if (position == -1) {
                    // delete group
                    displayNoListData();
                    appHelpers.showSnackBar(view, getResources().getString(R.string.group_deleted));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getActivity().getResources().getString(R.string.edit_group));
                    bundle.putSerializable("group_data", group);
                    ((MyApp) getActivity()).openFragment("EditGroupFragment", true, bundle);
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

                // A vertical offset of 0 means the list is at its top, so the shade is hidden; any
                // other offset shows it.
                if (recyclerView.computeVerticalScrollOffset() == 0) hideShade();
                else displayShade();
            }
        });

        displayNoListData();
        ((MyApp) getActivity()).closePB();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reverses the label, option menu and add item changes made in onCreateView.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
        ((MyApp) getActivity()).mAdd.setVisible(false);
    }

    @Override
    public void getResponse(int request_code, Object object) {

        // The reply object's string form is parsed as a JSON array. If parsing fails, the stack
        // trace is printed and the list is not filled.
        if (request_code == GET_GROUPS) {
            try {
                fillList(new JSONArray(object.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
