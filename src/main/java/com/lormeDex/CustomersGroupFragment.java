/*
 * Shows the customers of one customer group in a list and saves that list back to the server.
 * onCreateView reads the group from the "group_data" argument, sets up the host activity and
 * starts an asynchronous fetch through customerManager. The reply arrives in getResponse, which
 * parses it as a JSON array and hands it to fillList to build customersList and the adapter.
 * Pressing save disables the button, shows a progress indicator and sends customersList through a
 * new customerManager. getResponse makes the button clickable again on code 0 (failure) or code 2
 * (saved), so customersList is both the fetch result and the save payload.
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

import com.meldeto.CustomersAdapter;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.PTCustomer;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomersGroupFragment extends extendAdminFragment implements View.OnClickListener, customerManager.OnTaskComplete {
    CustomerGroup group;
    /**
     * Stays null until a code-1 reply reaches fillList, and is the exact list that the save
     * request sends.
     */
    ArrayList<PTCustomer> customersList;
    CustomersAdapter adapter = null;
    RecyclerView list;

    /**
     * Request codes matched against the first argument of getResponse, where 0 is handled
     * separately as the error case.
     */
    private static final int GET_GROUP_CUSTOMERS = 1;
    private static final int SAVE_GROUP_CUSTOMERS = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle b = getArguments();
        // The caller must put a serializable CustomerGroup under "group_data" and a label under
        // "title"; the group's id selects which customers are fetched and saved.
        this.group = (CustomerGroup) b.getSerializable("group_data");

        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(b.getString("title"));
        setSpaceHeight();
        ((MyApp)getActivity()).mAdd.setVisible(false);
        ((MyApp)getActivity()).formeSaved = false;

        list = (RecyclerView) view.findViewById(R.id.listBtnList);

        customerManager cm = new customerManager(this);
        // The fetch is asynchronous, so the RecyclerView gets no adapter here; it receives one
        // only in fillList once getResponse sees code 1.
        cm.getGroupCustomersFromServer(((MyApp)this.getActivity()).appData.getAppId(), this.group.getId());

        LinearLayout savebtn = (LinearLayout)view.findViewById(R.id.btn_save_form);
        savebtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        savebtn.setOnClickListener(this);
        // On ACTION_UP a clickable view without focus gets performClick. Returning false lets the
        // normal touch handling go on as well.
        savebtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus() && v.isClickable()){
                        v.performClick();
                    }
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Builds a new adapter on every call, so a later reply rebuilds the list from scratch; a null
     * array keeps the previous customersList.
     */
    private void fillList(JSONArray json){
        if (json != null) {
            customersList = customerManager.getCustomers(json);
        }

        adapter = new CustomersAdapter(this.getActivity(), customersList, R.layout.admin_cust_group_element, "customers",
                new CustomersAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PTCustomer item) {
                    }
                },
                new CustomersAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(PTCustomer item) {
                    }
                }
        );

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // At vertical offset 0 the list sits at its top and the shade is hidden; any positive
        // offset, such as 1 pixel after a small scroll, shows it.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView.computeVerticalScrollOffset() == 0){
                    hideShade();
                }
                else {
                    displayShade();
                }
            }
        });

        ((MyApp)this.getActivity()).closePB();
    }

    /**
     * The progress indicator shown here is closed at the start of getResponse, whatever code the
     * reply carries.
     */
    private void saveGroups(){
        ((MyApp)this.getActivity()).showPB("");

        customerManager cm = new customerManager(this);
        cm.sevGroupCustomersFromServer(((MyApp)this.getActivity()).appData.getAppId(),group.getId(),this.customersList);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).mAdd.setVisible(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_form){
            // Blocks repeated taps while the save is in flight; only the code-0 and code-2
            // branches of getResponse make the button clickable again.
            v.setClickable(false);
            savedLocal = true;
            saveGroups();
        }

        super.onClick(v);
    }

    @Override
    public void getResponse(int i, Object result) {
        // A reply can arrive after the fragment has left its activity, and every later step casts
        // getActivity() to MyApp.
        if (getActivity() == null) {
            return;
        }
        ((MyApp) getActivity()).closePB();

        // Code 0 carries the error text as a String in result.
        if (i == 0){
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),  (String)result, "error",false);
            this.view.findViewById(R.id.btn_save_form).setClickable(true);
        }
        if (i == GET_GROUP_CUSTOMERS){
            try {
                // A reply that is not a valid JSON array is only logged, so the list is left as it
                // was.
                JSONArray json = new JSONArray(result.toString());
                fillList(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (i == SAVE_GROUP_CUSTOMERS){
            ((MyApp)getActivity()).formeSaved = true;
            this.view.findViewById(R.id.btn_save_form).setClickable(true);
            appHelpers.showSnackBar(this.view,
                    getResources().getString(R.string.forms_saved),
                    R.color.white,
                    Color.BLUE);
        }
    }
}
