/*
 * Shows one customer's action screen for an admin and carries out the chosen action, using the
 * customer passed in the fragment arguments. setMainPage fills the header and wires six action
 * buttons, hiding those the admin's permissions exclude. onClick routes each tap: chat and punch
 * open other fragments, call and email hand off to system intents, and coupon or reward opens a
 * code popup. A code typed there or scanned via ScannerActivity goes to customerManager, and the
 * server answer comes back through getResponse. The workingOn and redeemCodeTB fields link the
 * popup, the scanner result and the redeem request.
 */
package com.lormeDex;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTCustomer;
import com.models.adminManager;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerActionsFragment extends extendAdminFragment implements View.OnClickListener,customerManager.OnTaskComplete {
    /**
     * Read from the "customer_data" argument in onCreate, so getArguments() must hold it before
     * the view is built; the same object is passed on under the same key to the chat, detail and
     * loyalty fragments.
     */
    PTCustomer customer;
    /**
     * Compared with the scanner's result code, not the request code: a value of 1 means the scan
     * succeeded and the intent carries a "code" extra.
     */
    public static int RETURN_FROM_SCANNER = 1;
    /**
     * Result code the scanner returns when it cannot use the camera; onActivityResult answers it
     * with a snack bar asking for the permission.
     */
    public final static int ZXING_CAMERA_NO_PERMISSION = 3;
    /**
     * Replaced each time a redeem popup is inflated, and read by both execute methods and by
     * onActivityResult, so a popup must be opened before any of them runs.
     */
    private EditText redeemCodeTB;
    /**
     * Empty until the coupon or reward button is tapped, then "coupon" or "reward"; after a scan
     * it picks which redeem request to send, and it is not reset when the popup closes.
     */
    private String workingOn;

    public CustomerActionsFragment() {
        this.workingOn = "";
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The cast assumes the argument was stored as a PTCustomer; a missing key leaves customer
        // null and setMainPage then fails on its first getter.
        this.customer = (PTCustomer) getArguments().getSerializable("customer_data");
    }

    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is inflated before super.onCreateView, so the inherited view field is already
        // set when the parent code runs.
        this.view = layoutInflater.inflate(R.layout.admin_preview_cust_actions_fragment, viewGroup, false);
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Asks for CALL_PHONE as soon as the screen opens, where 0 is PERMISSION_GRANTED; the call
        // button checks again on tap and shows a no-permission snack bar if it is still denied.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != 0) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE},PER_PERMISSIONS_PHONE);
        }
        setMainPage();
        return this.view;
    }

    private void setMainPage() {
        // Strip escaping backslashes before quotes in the stored name
        String userName = this.customer.getCust_first_name().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        ((TextView) this.view.findViewById(R.id.txtName)).setText(userName);
        ((TextView) this.view.findViewById(R.id.txtEmailLabel)).setText(String.format("%s:", getResources().getString(R.string.customer_since)));
        ((TextView) this.view.findViewById(R.id.txtEmail)).setText(!appHelpers.isNullOrEmpty(this.customer.getCust_reg_date()) ? appHelpers.getFormatedDateSQL(this.customer.getCust_reg_date()) : getResources().getString(R.string.NotAvailableShort));
        ImageView imageView = (ImageView) this.view.findViewById(R.id.imgButton);
        try {
            // Builds "<talnonorUrl>/cust_pic/<biz_id>/<picture>" with the trimmed picture name,
            // caches under "customers/<biz_id>" at 30 by 30 with the avatar drawable as fallback.
            // The catch keeps the rest of the page building if this throws, for example when
            // trim() is called on a null picture name.
            this.imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/cust_pic/%s/%s", new Object[]{appHelpers.getSession("talnonorUrl", getActivity()), this.customer.getBiz_id(), this.customer.getCust_pic().trim()}), this.customer.getCust_pic().trim()), getActivity(), imageView, String.format("customers/%s", new Object[]{this.customer.getBiz_id()}), 30, 30, R.drawable.avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView textView = (TextView) this.view.findViewById(R.id.txtMore);
        // "More" opens the full CustomerFragment for the same customer and adds it to the back
        // stack.
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("customer_data", CustomerActionsFragment.this.customer);
                ((MyApp) CustomerActionsFragment.this.getActivity()).openFragment("CustomerFragment", true, bundle);
            }
        });
        ImageView imageView2 = (ImageView) this.view.findViewById(R.id.iconChat);
        ImageView imageView3 = (ImageView) this.view.findViewById(R.id.roundCall);
        ImageView imageView4 = (ImageView) this.view.findViewById(R.id.iconCall);
        ImageView imageView5 = (ImageView) this.view.findViewById(R.id.roundRedeemCoupon);
        ImageView imageView6 = (ImageView) this.view.findViewById(R.id.iconRedeemCoupon);
        ImageView imageView7 = (ImageView) this.view.findViewById(R.id.roundPunch);
        ImageView imageView8 = (ImageView) this.view.findViewById(R.id.roundRedeemReward);
        ImageView imageView9 = (ImageView) this.view.findViewById(R.id.roundEmail);

        // All six wrappers share this fragment's onClick, which tells them apart by view id.
        this.view.findViewById(R.id.chatButtonWrapper).setOnClickListener(this);
        this.view.findViewById(R.id.callButtonWrapper).setOnClickListener(this);
        this.view.findViewById(R.id.couponButtonWrapper).setOnClickListener(this);
        this.view.findViewById(R.id.rewardButtonWrapper).setOnClickListener(this);
        this.view.findViewById(R.id.punchButtonWrapper).setOnClickListener(this);
        this.view.findViewById(R.id.sendEmailWrapper).setOnClickListener(this);

        // The view form is given the element to hide directly; the one-key form below returns a
        // flag, and a wrapper is set to GONE when either of its two keys returns true.
        adminManager.hideByPermission(textView, "users");
        adminManager.hideByPermission(this.view.findViewById(R.id.chatButtonWrapper), "chat");
        adminManager.hideByPermission(this.view.findViewById(R.id.callButtonWrapper), "users");
        // Coupon redeem stays visible only when neither the "coupons" nor the "redeemCoupon" check
        // asks to hide it; reward and punch pair their own key with "loyaltyCards" the same way.
        if (adminManager.hideByPermission("coupons") || adminManager.hideByPermission("redeemCoupon")) {
            this.view.findViewById(R.id.couponButtonWrapper).setVisibility(View.GONE);
        }
        if (adminManager.hideByPermission("redeemReward") || adminManager.hideByPermission("loyaltyCards")) {
            this.view.findViewById(R.id.rewardButtonWrapper).setVisibility(View.GONE);
        }
        if (adminManager.hideByPermission("punchCard") || adminManager.hideByPermission("loyaltyCards")) {
            this.view.findViewById(R.id.punchButtonWrapper).setVisibility(View.GONE);
        }
        adminManager.hideByPermission(this.view.findViewById(R.id.sendEmailWrapper),"users");
        // Icons on top are tinted white, while each round background gets its action's colour
        // resource.
        appHelpers.changePngColor(imageView2, ContextCompat.getColor(getActivity(), R.color.white));
        appHelpers.changePngColor(imageView4, ContextCompat.getColor(getActivity(), R.color.white));
        appHelpers.changePngColor(imageView3, ContextCompat.getColor(getActivity(), R.color.call_round));
        appHelpers.changePngColor(imageView5, ContextCompat.getColor(getActivity(), R.color.coupon_round));
        appHelpers.changePngColor(imageView7, ContextCompat.getColor(getActivity(), R.color.punch_round));
        appHelpers.changePngColor(imageView8, ContextCompat.getColor(getActivity(), R.color.reward_round));
        appHelpers.changePngColor(imageView9, ContextCompat.getColor(getActivity(), R.color.email_round));
    }

    /**
     * Opens the shared black popup and fills it with the redeem form; redeemReward repeats these
     * steps and differs only in its header text and in the request it sends.
     */
    private void redeemCoupon() {
        ((MyApp) getActivity()).openBlackPopup("", true);
        LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
        // With attachToRoot true, inflate returns popupData itself, so the lookups below search
        // the whole popup content.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_redeem, popupData, true);
        linearLayout.findViewById(R.id.cuponCut).setVisibility(View.GONE);
        TextView textView = (TextView) linearLayout.findViewById(R.id.header);
        TextView textView2 = (TextView) linearLayout.findViewById(R.id.qr);
        textView2.setOnClickListener(this);
        // OR-ing in 8 (Paint.UNDERLINE_TEXT_FLAG) underlines the scan link and keeps its other
        // paint flags.
        textView2.setPaintFlags(textView2.getPaintFlags() | 8);
        // Points the shared field at this popup's text box, which the scan result and the request
        // will use.
        this.redeemCodeTB = (EditText) linearLayout.findViewById(R.id.textBox);
        textView.setText(getResources().getString(R.string.redeem_coupon_header));
        ((ImageView) getActivity().findViewById(R.id.btnOkPopUp)).setOnClickListener(new View.OnClickListener() {
            // Set again on each opening, so the OK button always runs the action of the popup now
            // shown.
            public void onClick(View view) {
                appHelpers.closeKeyboard(CustomerActionsFragment.this.getActivity().getSystemService("input_method"), CustomerActionsFragment.this.redeemCodeTB.getWindowToken());
                // A blank or whitespace-only code shows the wrong-code error and sends nothing,
                // keeping the popup open.
                if (CustomerActionsFragment.this.redeemCodeTB.getText().toString().trim().isEmpty()) {
                    appHelpers.mess(CustomerActionsFragment.this.getActivity(), (ViewGroup) CustomerActionsFragment.this.getActivity().findViewById(R.id.custom_toast_layout_id), CustomerActionsFragment.this.getResources().getString(R.string.wrong_code), "error");
                    return;
                }
                CustomerActionsFragment.this.executeRedeemCoupon();
            }
        });
    }

    private void redeemReward() {
        ((MyApp) getActivity()).openBlackPopup("", true);
        LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_redeem, popupData, true);
        linearLayout.findViewById(R.id.cuponCut).setVisibility(View.GONE);
        TextView textView = (TextView) linearLayout.findViewById(R.id.header);
        TextView textView2 = (TextView) linearLayout.findViewById(R.id.qr);
        textView2.setOnClickListener(this);
        textView2.setPaintFlags(textView2.getPaintFlags() | 8);
        this.redeemCodeTB = (EditText) linearLayout.findViewById(R.id.textBox);
        textView.setText(getResources().getString(R.string.redeem_benefit_header));
        ((ImageView) getActivity().findViewById(R.id.btnOkPopUp)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                appHelpers.closeKeyboard(CustomerActionsFragment.this.getActivity().getSystemService("input_method"), CustomerActionsFragment.this.redeemCodeTB.getWindowToken());
                if (CustomerActionsFragment.this.redeemCodeTB.getText().toString().trim().isEmpty()) {
                    appHelpers.mess(CustomerActionsFragment.this.getActivity(), (ViewGroup) CustomerActionsFragment.this.getActivity().findViewById(R.id.custom_toast_layout_id), CustomerActionsFragment.this.getResources().getString(R.string.wrong_code), "error");
                    return;
                }
                CustomerActionsFragment.this.executeRedeemReward();
            }
        });
    }

    /**
     * Sends the code only when a connection exists; offline it shows the no-internet error and
     * never shows the progress bar, so there is nothing to close.
     */
    private void executeRedeemReward() {
        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            // The fragment is the listener, so the server reply reaches getResponse, which closes
            // the progress bar opened on the line above.
            new customerManager(this).redeamReward(((MyApp) getActivity()).appData.getAppId(), "", this.redeemCodeTB.getText().toString(), this.customer.getCust_id());
            return;
        }
        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet),"error");
    }

    private void executeRedeemCoupon() {
        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
           // Same flow as the reward request, with the coupon call on customerManager.
           new customerManager(this).redeamCoupon(((MyApp) getActivity()).appData.getAppId(), "", this.redeemCodeTB.getText().toString(), this.customer.getCust_id());
           return;
        }
        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet),"error");
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        ((MyApp) getActivity()).setMyAppBackImage(R.drawable.customer_actions_bg);
        ((MyApp) getActivity()).setOuterFragmetUICustomer();
    }

    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
        ((MyApp) getActivity()).setMyAppBackImage(0);
    }

    /**
     * Each branch tests one view id, so a tap runs at most one of them; the parent handler runs
     * first for every tap.
     */
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.chatButtonWrapper) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer_data", this.customer);
            ((MyApp) getActivity()).openFragment("ChatFragment", true, bundle);
            ((MyApp) getActivity()).displayIconAndLabel(false);
        }
        if (view.getId() == R.id.couponButtonWrapper) {
            // Stored before the popup opens so a later scan result knows which request to send.
            this.workingOn = "coupon";
            redeemCoupon();
        }
        if (view.getId() == R.id.rewardButtonWrapper) {
            this.workingOn = "reward";
            redeemReward();
        }
        if (view.getId() == R.id.punchButtonWrapper) {
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("customer_data", this.customer);
            ((MyApp) getActivity()).openFragment("CustomerLoyaltyFragment", true, bundle2);
        }
        if (view.getId() == R.id.qr) {
            // The request code is not checked in onActivityResult; only the scanner's result code
            // is used there.
            startActivityForResult(new Intent(getContext(), ScannerActivity.class), 1);
        }
        if (view.getId() == R.id.callButtonWrapper) {
            if (this.customer.getCust_phone1().isEmpty() && this.customer.getCust_phone2().isEmpty()) {
                appHelpers.showSnackBar(this.view, getActivity().getResources().getString(R.string.missing_phone_number));
                return;
            }
            // Prefers the first phone number and falls back to the second; with phone1 "" and
            // phone2 "123" the intent dials "tel:123".
            String cust_phone1 = this.customer.getCust_phone1().isEmpty() ? this.customer.getCust_phone2() : this.customer.getCust_phone1();
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == 0) {
                // ACTION_CALL places the call directly instead of opening the dialer, so it is
                // started only after the CALL_PHONE check passes.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(String.format("tel:%s", new Object[]{cust_phone1})));
                getActivity().startActivity(intent);
                return;
            }
            appHelpers.showSnackBar(this.view, getActivity().getResources().getString(R.string.no_permission));
        }
        if (view.getId() == R.id.sendEmailWrapper) {
                if(this.customer.getCust_email().isEmpty()){
                    appHelpers.showSnackBar(this.view, getActivity().getResources().getString(R.string.missing_email_address));
                    return;
                }
                try {
                    // Hands the message to any app that accepts ACTION_SEND, with the customer's
                    // address, subject "Hi" and an empty body; when no such app exists the catch
                    // shows a snack bar instead of crashing.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{this.customer.getCust_email()});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hi");
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    getActivity().startActivity(emailIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    appHelpers.showSnackBar(this.view, getActivity().getResources().getString(R.string.menu_label_30));
                }
        }
    }

    public void getResponse(int i, Object obj) {
        ((MyApp) getActivity()).closePB();
        if (i == REDEEM_BENEFIT) {
            try {
                JSONObject jsonObject = new JSONObject(obj.toString());
                // A result of "1" means success: the popup closes and a snack bar confirms; any
                // other value is shown as an error and leaves the popup open for another try.
                if (jsonObject.getString("result").equals("1")) {
                    ((MyApp) getActivity()).closePopUp();
                    appHelpers.showSnackBar(view, getResources().getString(R.string.redeemed_successfully));
                } else {
                    // The server message is resolved as a string resource name in this package. If
                    // no resource has that name, getIdentifier gives 0 and the raw message is shown.
                    int identifier = getActivity().getResources().getIdentifier(jsonObject.getString("message"), "string", getActivity().getPackageName());
                    ViewGroup viewGroup = (ViewGroup) this.view.findViewById(R.id.custom_toast_layout_id);
                    // Uses the resource text when the message names a string resource; for
                    // example, a message matching an existing string name shows that translated
                    // text, while any other message is shown as received.
                    appHelpers.mess(getActivity(), viewGroup, identifier != 0 ? getResources().getString(identifier) : jsonObject.getString("message"), "error", false);
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing "result" or "message" key ends here with only a
                // stack trace, so the user sees no message and the popup stays open.
                e.printStackTrace();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RETURN_FROM_SCANNER) {
            Log.v("ff", data.getStringExtra("code"));
            // The scanned code is put into the popup's text box and sent at once, without the
            // blank check that the OK button performs.
            this.redeemCodeTB.setText(data.getStringExtra("code"));
            // Both checks run, but workingOn holds only one value, so at most one request is sent;
            // while it is still empty, neither runs.
            if (this.workingOn.equals("coupon")) {
                executeRedeemCoupon();
            }
            if (this.workingOn.equals("reward")) {
                executeRedeemReward();
            }
        }
        if (resultCode == ZXING_CAMERA_NO_PERMISSION) {
            appHelpers.showSnackBar(this.view, getResources().getString(R.string.grant_camera_permission));
        }
    }
}
