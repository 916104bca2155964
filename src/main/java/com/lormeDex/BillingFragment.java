/*
 * Shows the app's current plan and billing history on the admin billing screen. When online,
 * onCreateView asks the server for getSettings for this app. apiClass delivers the reply to
 * getJSON, which parses it and hands it to fillFormUi. That method fills the plan card and adds up
 * to three bill rows through fillBillingHistory. It keeps the full list in bills so the view-more
 * button can append the rest. The change-plan button opens PlansFragment and is hidden by the
 * planSettings permission check.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTBill;
import com.biz.dataManagement.PTPlan;
import com.global.ScrollViewListener;
import com.models.adminManager;
import com.models.appManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class BillingFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, apiClass.OnJsonComplete {

    TextView txtInstallNumber, txtPushNumber, txtCouponNumber;
    ArrayList<PTBill> bills;
    /**
     * Request code passed to apiClass and matched in getJSON to recognise the settings reply.
     */
    static int GET_SETTINGS = 1;
    BizGridAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.admin_preview_billing_fragment, parent, false);
        super.onCreateView(inflater, parent, savedInstanceState);
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.settings_billing));

        ((ScrollViewExt) view.findViewById(R.id.mainScroll)).setScrollViewListener(this);


        view.findViewById(R.id.btn_change_plan).setOnClickListener(this);

        // The URL is built from the talnonorUrl session value with action getSettings and bizid
        // set to the app id. When offline no request is made and fillFormUi never runs, so the
        // plan and history views keep their layout contents.
        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            apiClass cl = new apiClass(GET_SETTINGS, this, getContext());
            cl.execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                    appHelpers.getSession("talnonorUrl", getContext()),
                    "getSettings",
                    ((MyApp) getActivity()).appData.getAppId()),
                    null);
        } else
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");

        adminManager.hideByPermission(view.findViewById(R.id.btn_change_plan), "planSettings");

        return view;
    }

    private void fillFormUi(JSONObject json) {
        //current plan
        TextView planName, planCurrency, planAmount, planAcurrency;
        planName = (TextView) this.view.findViewById(R.id.planName);
        planCurrency = (TextView) this.view.findViewById(R.id.planCurrency);
        planAmount = (TextView) this.view.findViewById(R.id.planAmount);
        planAcurrency = (TextView) this.view.findViewById(R.id.planAcurrency);
        TextView viewMore = (TextView) view.findViewById(R.id.view_more);
        viewMore.setOnClickListener(this);
        ArrayList<PTPlan> plans = null;
        ArrayList<PTPlan> cPlans = null;

        // The first custom plan wins. Without one, the first regular plan is used; with neither,
        // the card shows Free at 0 per month. An annual plan gets the suffix / Year and any other
        // gets / Month.
        try {
            plans = appManager.getPlans(json.getJSONArray("plans"), true);
            cPlans = appManager.getPlans(json.getJSONArray("customPlan"), true);

            if (cPlans.size() > 0) {
                planName.setText(cPlans.get(0).getPlan_name());
                planAmount.setText(cPlans.get(0).getPlan_price());
                planAcurrency.setText(cPlans.get(0).is_annual() ? " / Year" : " / Month");
            } else {
                if (plans.size() == 0) {
                    planName.setText("Free");
                    planAmount.setText("0");
                    planAcurrency.setText(" / Month");
                } else {
                    planName.setText(plans.get(0).getPlan_name());
                    planAmount.setText(plans.get(0).getPlan_price());
                    planAcurrency.setText(plans.get(0).is_annual() ? " / Year" : " / Month");
                }

            }
            planCurrency.setText(((MyApp) getActivity()).appData.getBilling_symbol());


        } catch (Exception e) {
            e.printStackTrace();
        }

        //billing history
        try {
            bills = appManager.getBillingHistory(json.getJSONArray("billing"));

            // At most three bills are shown at first. For example, with 5 bills rows 0 to 2 are
            // added and view_more is made visible so rows 3 and 4 can be added later. With no
            // bills nothing is added.
            if (bills.size() > 0) {
                int lastIndex = bills.size();

                if (bills.size() > 3) {
                    lastIndex = 3;
                    viewMore.setVisibility(View.VISIBLE);
                }

                fillBillingHistory(bills, 0, lastIndex);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Adds one row per bill from startIndex up to but not including endIndex, after any rows
     * already in historyWrapper. Calling it with 0..3 and then 3..size therefore lists every bill
     * once, in order.
     */
    private void fillBillingHistory(ArrayList<PTBill> billList, int startIndex, int endIndex) {

        try {

            LinearLayout historyWrapper = (LinearLayout) this.view.findViewById(R.id.historyWrapper);

            for (int i = startIndex; i < endIndex; i++) {

                //inflate elements
                View bill = myInflater.inflate(R.layout.admin_preview_bill_element, null, false);

                TextView invoiceRef, date, method, total;

                invoiceRef = (TextView) bill.findViewById(R.id.prefNumberValue);
                date = (TextView) bill.findViewById(R.id.billDateValue);
                method = (TextView) bill.findViewById(R.id.paymentMethodValue);
                total = (TextView) bill.findViewById(R.id.billTotalValue);
                ImageView methodImage = (ImageView) bill.findViewById(R.id.paymentMethodIcon);

                invoiceRef.setText(billList.get(i).getInvoice_ref());
                date.setText(billList.get(i).getCharge_date());
                total.setText(billList.get(i).getTotal_price());
                method.setText(billList.get(i).getPayment_method());

                // A payment status of "0" marks the row with the warning icon and red method text;
                // other statuses keep the layout's styling.
                if (billList.get(i).getPayment_status().equals("0")) {
                    methodImage.setBackgroundResource(R.drawable.warning);
                    method.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                }

                //add to list
                historyWrapper.addView(bill);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_more:
                // Appends the bills from index 3 onward below the first three, then hides the
                // button so the rest cannot be added twice.
                fillBillingHistory(bills, 3, bills.size());
                this.view.findViewById(R.id.view_more).setVisibility(View.GONE);
                break;
            case R.id.btn_change_plan:
                ((MyApp) getActivity()).openFragment("PlansFragment", true);
                break;


        }
    }

    @Override
    public void getJSON(int requestCode, String response) {

        // A reply that arrives after the fragment has left its activity is dropped, because the
        // steps below go through the activity.
        if (getActivity() == null)
            return;

        ((MyApp) getActivity()).closePB();

        // A server error only shows a toast; the GET_SETTINGS branch below is checked on its own.
        if (requestCode == SERVER_ERROR)
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");


        if (requestCode == GET_SETTINGS) {
            JSONObject json = null;
            try { json = new JSONObject(response); } catch (JSONException e) {e.printStackTrace();}
            fillFormUi(json);

        }

    }


    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {

        // Logs every scroll position, then hides the shade when the scroll view is at the top (y
        // is 0) and shows it otherwise.
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));

        if (y == 0)
            hideShade();
        else
            displayShade();
    }
}
