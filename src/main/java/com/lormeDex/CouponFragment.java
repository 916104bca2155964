/*
 * Edits or creates one coupon passed in the arguments; CouponsFragment sends a new coupon with
 * record id "0". The form is built by the base class through fillForm. A save click is checked in
 * order: dates, terms link, sell price against buy amount, an activation confirmation, then
 * whether coupons may be sold. Only if every step passes is the click handed to the base class,
 * which sends the form. The server reply comes back in getJSON and is handled only while
 * workingOnForm is "editCoupon".
 */
package com.lormeDex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.biz.dataManagement.PTCouponObject;
import com.global.ScrollViewListener;
import com.talnonor.R;

import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class CouponFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {
    PTCouponObject coupon;
    Bundle args;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read in onCreate so that onCreateView can use both the coupon and the
        // "title" string.
        args = getArguments();
        coupon = (PTCouponObject) args.getSerializable("coupon_data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp)getActivity()).setInnerFragmetUI(false,true);
        ((MyApp)getActivity()).showFinalLabel(args.getString("title"));


        setSpaceHeight();

        ((MyApp) getActivity()).mAdd.setVisible(false);

        ((ScrollViewExt) view.findViewById(R.id.mainScroll)).setScrollViewListener(this);

        ((MyApp)getActivity()).formeSaved = false;
        fillForm("editCoupon", "editCoupon",true,coupon);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.btn_save_form){
            // These fields are found by the tags the generated form gives them, so the tags must
            // match the form definition.
            TextView startDate = (TextView) view.findViewWithTag("1_valid_field");      // Start Date
            TextView endDate = (TextView) view.findViewWithTag("2_valid_field");        // End Date
            TextView externalLink = (TextView) view.findViewWithTag("md_info1");        // Coupon Terms link


            // The dates are checked only while the start date field is enabled. The end must be
            // strictly later than the start, so equal dates are rejected, and a start date before
            // the beginning of today is rejected too.
            if(startDate.isEnabled()) {
                if (appHelpers.getTimestampFromDate(endDate.getText().toString()) <= appHelpers.getTimestampFromDate(startDate.getText().toString())) {
                    appHelpers.mess(getActivity(),
                            (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.end_date_error),
                            "error",
                            false);
                    return;
                }else if(appHelpers.getTimestampFromDate(startDate.getText().toString()) < appHelpers.startOfDay()) {
                    appHelpers.mess(getActivity(),
                            (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.start_date_error),
                            "error",
                            false);
                    return;
                }
            }

            // An empty link is allowed; any other text must match Patterns.WEB_URL, and on failure
            // the field's parent is outlined in red before the error is shown.
            if(!externalLink.getText().toString().equals("") && !Patterns.WEB_URL.matcher(externalLink.getText().toString()).matches()){
                ((LinearLayout) externalLink.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                appHelpers.mess(getActivity(),
                        (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.wrong_terms_link),
                        "error",
                        false);
                return;
            }

            SwitchCompat buyOneToSell = (SwitchCompat) view.findViewWithTag("sell_coupon");
            RadioButton buyOnStore = (RadioButton) view.findViewWithTag("1_coupon_type");
            Spinner typeSpinner = (Spinner) view.findViewById(R.id.discountType);

            // check if the price/ buy one to sell prise is less than the coupon value
            if(buyOneToSell.isChecked() && buyOnStore.isChecked() && typeSpinner.getSelectedItemPosition() == 1) {
                float price;
                float buyAmount;
                try {
                    price = Float.parseFloat(((EditText) view.findViewWithTag("coupon_price")).getText().toString());
                    buyAmount = Float.parseFloat(((EditText) view.findViewById(R.id.textBuy)).getText().toString());
                } catch (NumberFormatException e) {
                    appHelpers.mess(getActivity(),
                            (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.sell_price_error),
                            "error",
                            false);
                    return;
                }

                // For example, a price of 10 with a buy amount of 10 is rejected, while a buy
                // amount of 9.5 passes.
                if (buyAmount >= price) {
                    appHelpers.mess(getActivity(),
                            (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.sell_price_error),
                            "error",
                            false);
                    return;
                }
            }

            // Only an enabled and checked md_bool2 switch asks for confirmation. Yes still goes
            // through sellCoupon before saving. No unchecks the switch and saves nothing, so the
            // admin has to press save again.
            if(((SwitchCompat) view.findViewWithTag("md_bool2")).isChecked() && view.findViewWithTag("md_bool2").isEnabled()){

                new AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getResources().getString(R.string.activate_coupon_mess))
                        .setMessage(getActivity().getResources().getString(R.string.confirm_activate_coupon))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                if(sellCoupon()){
                                    // The qualified CouponFragment.super call reaches the base
                                    // class onClick from inside the anonymous listener.
                                    CouponFragment.super.onClick(v);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                ((SwitchCompat) view.findViewWithTag("md_bool2")).setChecked(false);
                            }
                        })
                        .show();
            }else if(sellCoupon()) {
                super.onClick(v);
            }

        }else {
            super.onClick(v);
        }
    }

    /**
     * Returns false, and turns the sell switch off, when selling is requested while the plan group
     * is not "4" and the ResellerID session value is "0". The dialog's positive button leaves this
     * form and opens PlansFragment; cancel only closes the dialog.
     */
    private boolean sellCoupon(){
        if(((SwitchCompat) view.findViewWithTag("sell_coupon")).isChecked() && !((MyApp)getActivity()).appData.getCurrent_plan_group().equals("4") && appHelpers.getSession("ResellerID", getActivity()).equals("0")){
            ((SwitchCompat) view.findViewWithTag("sell_coupon")).setChecked(false);
            new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getResources().getString(R.string.mobile_shop_closed))
                    .setMessage(getActivity().getResources().getString(R.string.cant_sell_coupons))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((MyApp) getActivity()).globalGoBack();
                            ((MyApp) getActivity()).openFragment("PlansFragment", true);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .show();

            return false;
        }


        return true;
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int l, int t, int oldl, int oldt) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", l, t, oldl, oldt));

        // At offset 0 the form is at its top and the shade is hidden; any other offset shows it.
        if(t == 0) {
            hideShade();
        }else{
            displayShade();
        }

    }


    @Override
    public void getJSON(int metodForCall, String items) {
        // The base class sees the reply first; the handling below runs only for the "editCoupon"
        // form.
        super.getJSON(metodForCall, items);

        try {
            JSONObject res = new JSONObject(items);
            switch (workingOnForm){
                case "editCoupon":
                    // On code "1" the fragment goes back to the previous screen before the
                    // snackbar is shown. On "-1" with "no_coupon_left" the activation switch is
                    // also turned off. For every "-1" the message is then looked up as a string
                    // resource name and shown as an error.
                    if(res.getString("code").equals("1")){
                        ((MyApp) getActivity()).globalGoBack();
                        appHelpers.showSnackBar(view,getResources().getString(R.string.forms_saved));
                    }else if(res.getString("code").equals("-1")){
                        if(res.getString("message").equals("no_coupon_left")){
                            appHelpers.showSnackBar(view,getResources().getString(R.string.forms_saved));
                            ((SwitchCompat) view.findViewWithTag("md_bool2")).setChecked(false);

                        }


                        int resID = getActivity().getResources().getIdentifier(res.getString("message"), "string", getActivity().getPackageName());
                        appHelpers.mess(getActivity(),(ViewGroup) view.findViewById(R.id.custom_toast_layout_id),getResources().getString(resID), "error", false);
                    }
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
