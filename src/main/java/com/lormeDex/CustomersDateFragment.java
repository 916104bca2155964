/*
 * Lists the customers attached to one class date and saves that list back to the server.
 * onCreateView reads the date and title from the arguments, shows progress and requests the date's
 * customers. The GET_DATE_CUSTOMERS reply is parsed into a JSONArray, and fillList builds the list
 * and its adapter. The save button disables itself and sends customersList together with the
 * date's record and class ids. The SAVE_DATE_CUSTOMERS reply re-enables the button and passes the
 * list to the fragment tagged "ClassFragment", which onDetach also calls, so that fragment must
 * stay in the fragment manager.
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
import android.widget.TextView;

import com.meldeto.CustomersAdapter;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTCustomer;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomersDateFragment extends extendAdminFragment implements View.OnClickListener, customerManager.OnTaskComplete {

    /**
     * Request codes matched in getResponse; code 0 is handled there as an error that carries its
     * message string in result.
     */
    private static final int GET_DATE_CUSTOMERS = 3;
    private static final int SAVE_DATE_CUSTOMERS = 4;

    PTCalendarClassDate objectDate;
    RecyclerView list;

    ArrayList<PTCustomer> customersList;

    CustomersAdapter adapter = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle data = getArguments();
        // "date_data" must hold the class date; its record id is used for both loading and saving.
        objectDate = (PTCalendarClassDate) data.getSerializable("date_data");


        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(data.getString("title"));
        setSpaceHeight();

        ((MyApp)getActivity()).mAdd.setVisible(false);

        ((MyApp)getActivity()).formeSaved = false;

        list = (RecyclerView) view.findViewById(R.id.listBtnList);

        ((MyApp)getActivity()).showPB("");
        // Every ID passed here must be ready, since the reply, good or bad, comes back through
        // getResponse.
        new customerManager(this).getDateCustomersFromServer(((MyApp)getActivity()).appData.getAppId(), objectDate.getRecordID());

        LinearLayout btn_save_form = (LinearLayout) view.findViewById(R.id.btn_save_form);
        btn_save_form.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        btn_save_form.setOnClickListener(this);
        // On ACTION_UP an unfocused, clickable button gets performClick; returning false leaves
        // the event to the view's normal handling as well.
        btn_save_form.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus() && view.isClickable()) {
                        view.performClick();
                    }
                }

                return false;
            }
        });

        return view;
    }

    private void fillList(JSONArray jGroups){
        // A null array keeps the list loaded before.
        if (jGroups != null){
            customersList = customerManager.getCustomers(jGroups);
        }
        // The noSearchResult view is looked up in the activity, and any exception from that lookup
        // is swallowed so the list is still built.
        try {
            if (customersList.size() == 0){
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView)getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.no_customers));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
        // Both item listeners do nothing, so rows here only display customers; "customers" is
        // passed to the adapter as its mode.
        adapter = new CustomersAdapter(getActivity(), customersList, R.layout.admin_cust_group_element, "customers", new CustomersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTCustomer item) {

            }
        }, new CustomersAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTCustomer item) {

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
                // The shade is hidden while the list is at its top (offset 0) and shown once it
                // scrolls away.
                if (recyclerView.computeVerticalScrollOffset() == 0){
                    hideShade();
                } else {
                    displayShade();
                }
            }
        });

        ((MyApp)getActivity()).closePB();
    }



    private void saveGroups(){

        ((MyApp)getActivity()).showPB("");

        // Sends the current customersList, the same list the adapter shows.
        new customerManager(this).seveDateCustomers(((MyApp)getActivity()).appData.getAppId(), objectDate.getRecordID(), customersList, objectDate.getClass_id());
    }



    @Override
    public void onDetach() {
        super.onDetach();
        ((ClassFragment)getActivity().getSupportFragmentManager().findFragmentByTag("ClassFragment")).setLabel();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save_form) {
            // The button stays disabled until a reply with code 0 or SAVE_DATE_CUSTOMERS enables
            // it again, which blocks repeat saves.
            view.setClickable(false);
            savedLocal = true;
            saveGroups();
        }

        super.onClick(view);
    }


    @Override
    public void getResponse(final int requestCode, final Object result) {

        if (getActivity() == null) {
            return;
        }

        ((MyApp)getActivity()).closePB();

        if (requestCode == 0){
            // The error text is shown and the save button is enabled again so the user can retry.
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) result, "error", false);
            view.findViewById(R.id.btn_save_form).setClickable(true);
        }

        if (requestCode == GET_DATE_CUSTOMERS){


            try {
                // If the reply is not a JSON array the error is only printed, and the list stays
                // empty.
                JSONArray jArray = new JSONArray(result.toString());
                fillList(jArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // formeSaved becomes true only here, after the server confirms, and ClassFragment receives
        // the saved list.
        if (requestCode == SAVE_DATE_CUSTOMERS){
            ((MyApp)getActivity()).formeSaved = true;
            view.findViewById(R.id.btn_save_form).setClickable(true);
            appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
            ((ClassFragment)getActivity().getSupportFragmentManager().findFragmentByTag("ClassFragment")).updateConnectedCustomers(customersList);
        }

    }
}
