/*
 * Drives an admin sign-up screen: it collects name, email, password (typed twice) and a phone
 * number, checks them on the device, then asks the server whether that admin already exists and,
 * if not, posts a createAccount request. Server replies come back through getJSON, keyed by
 * request code; they either continue the chain (existence check, then account creation, then the
 * activity's login) or store the phone validation code. Phone verification runs in an overlay
 * added over the register wrapper, and any change to the number or country clears a finished
 * verification. The abTestingPhone session value decides whether the phone block is hidden,
 * optional, or required and verified.
 */
package com.lormeDex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.biz.dataManagement.PTAppData;
import com.global.OnBackPressedListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lamudi.phonefield.Country;
import com.lamudi.phonefield.PhoneEditText;
import com.talnonor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import devTools.SwipeDetector;
import devTools.apiClass;
import devTools.appHelpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import user.userData;

/**
 * Implements the click, JSON-reply and back callbacks used below; the hosting activity is cast to
 * AdminPreview throughout, so it must be one.
 */
public class RegisterFragment extends extendAdminFragment implements View.OnClickListener, apiClass.OnJsonComplete, OnBackPressedListener {

    static int SINGLE_APP_RESULT=3;
    RelativeLayout container_main;
    View credentials;
    EditText emailText;
    EditText passwordText;
    EditText retypePasswordText;
    EditText phoneText;
    EditText fullNameText;
    PhoneEditText phone_edit_text;
    TextView verifyButton;
    TextView txtStatus;
    ImageView iconStatus;
    TextInputLayout phoneNumberLayout;
    Spinner flags;
    BizGridAdapter adapter;
    /**
     * adminExist holds the raw existence reply, and only "0" lets creation go on; phone is the
     * number captured when verification starts; validationCode stays empty until the code reply
     * arrives.
     */
    String  adminExist, phone="", validationCode = "";
    ViewGroup myContainer;
    /**
     * True while the verification overlay is attached to container_main, so doBack removes it only
     * when it is there.
     */
    boolean credentialsOpen = false;
    /**
     * Set only when the typed code matches the server's and cleared by unverifyPhone; saving
     * requires it only when abTestingPhone is "1".
     */
    boolean phoneIsValidated = false;
    PTAppData appData;
    SwipeDetector tourSwipper;
    private float lastX;
    private ViewFlipper viewFlipper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per fragment instance, so the page-open event is not logged again
        // when only the view is recreated.
        appHelpers.analyticsEvent("open_registration_page", bizid, "User", "Click");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_register_one_fragment, container, false);
        // Kept as the parent for inflating the verification overlay later.
        myContainer = container;
        super.onCreateView(inflater, container, savedInstanceState);

        phone_edit_text = (PhoneEditText) view.findViewById(R.id.phone_edit_text);
        fullNameText = (EditText) view.findViewById(R.id.fullNameText);
        emailText = (EditText) view.findViewById(R.id.emailText);
        passwordText = (EditText) view.findViewById(R.id.passwordText);
        retypePasswordText = (EditText) view.findViewById(R.id.retypePasswordText);
        // PhoneEditText is read by position: child 0 is cast to the country Spinner and child 1 to
        // the number EditText, so a different child order would break these casts.
        flags = (Spinner) phone_edit_text.getChildAt(0);
        phoneText = (EditText) phone_edit_text.getChildAt(1);
        verifyButton = (TextView) view.findViewById(R.id.verifyButton);
        txtStatus = (TextView) view.findViewById(R.id.txtStatus);
        iconStatus = (ImageView )view.findViewById(R.id.iconStatus);



        fullNameText.setTypeface(fontOpenSans);
        emailText.setTypeface(fontOpenSans);
        passwordText.setTypeface(fontOpenSans);
        retypePasswordText.setTypeface(fontOpenSans);
        phoneText.setTypeface(fontOpenSans);

        // Restyles the library's number field by hand so it matches the other form fields.
        phoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        phoneText.setHint(R.string.phone_number);
        phoneText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.adminFormBorder));
        phoneText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        phoneText.setLayoutParams(params);

        // The flag spinner gets a fixed width of 82dp, converted to pixels for the layout params.
        LinearLayout.LayoutParams flagParams = new LinearLayout.LayoutParams(
                appHelpers.convertDpToPx(82), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        flags.setLayoutParams(flagParams);

        flags.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // Sets the chosen country as the field's default by its code and drops any
                // verification, since the same digits under another dial code are a different
                // number.
                phone_edit_text.setDefaultCountry(((Country) flags.getItemAtPosition(i)).getCode());
                unverifyPhone();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        phone_edit_text.setPadding(0,0,0,0);

        TelephonyManager telephonyManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Preselects the country from the mobile network's ISO code when the telephony service is
        // available.
        if (telephonyManager != null){
            String countryName = telephonyManager.getNetworkCountryIso();
            phone_edit_text.setDefaultCountry(countryName);
        }

        phoneText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, even one that restores the same digits, forces a new verification.
                unverifyPhone();
            }

        });

        // Add Listeners
        view.findViewById(R.id.btn_save_form).setOnClickListener(RegisterFragment.this);
        // Both the save and verify buttons go to this fragment's onClick, which tells them apart
        // by view id.
        verifyButton.setOnClickListener(RegisterFragment.this);
        ImageView adminIcon = (ImageView) view.findViewById(R.id.adminIcon);
        Picasso.with(getContext())
                .load("file:///android_asset/graphics/admin_icon.png")
                .into(adminIcon);
        ((TextView) view.findViewById(R.id.bobileText)).setTypeface(fontAvantGuard);
        final ImageView gradiantBack = (ImageView) view.findViewById(R.id.gradiantBack);
        // Sets the loaded bitmap as the background of gradiantBack; load failures leave the view
        // unchanged.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                gradiantBack.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(getActivity())
                .load("file:///android_asset/graphics/gradiant_back.png")
                .into(target);
        // Picasso holds a Target only weakly, so tagging the view keeps this one alive until the
        // bitmap arrives.
        gradiantBack.setTag(target);

        // With abTestingPhone "3" the phone block is hidden and phoneText stays empty, which every
        // phone check in the save path accepts.
        if(appHelpers.getSession("abTestingPhone").equals("3")) {
            view.findViewById(R.id.phoneDataWrapper).setVisibility(View.GONE);
        }




        return view;
    }


    /**
     * Returns the form to the unverified state: flag cleared, verify button shown, warning text
     * and icon.
     */
    private void unverifyPhone() {
        phoneIsValidated = false;
        verifyButton.setVisibility(View.VISIBLE);
        txtStatus.setText(getString(R.string.menu_label_418));
        iconStatus.setBackgroundResource(R.drawable.warning);
    }

    /**
     * Stores the credentials for the later create step and sends them URL-encoded as query
     * parameters of the existence check; the reply reaches getJSON as OWNER_EXIST, which calls
     * didCheckLogin.
     */
    public void checkLogin(String user, String pass, String name) {
        registerUser = user;
        registerPass = pass;
        registerName = name;
        if (appHelpers.isOnline(getContext())) {
            ((AdminPreview) getActivity()).showPB("");
            new apiClass(OWNER_EXIST,RegisterFragment.this,getContext()).execute(new String[]{
                    String.format("%s/api/get_admin_exist.php?username=%s&password=%s&ownername=%s",
                    appHelpers.getSession("talnonorUrl", getContext()), encodeParam(registerUser), encodeParam(registerPass), encodeParam(registerName)), null});
        } else {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Encodes a value for a query string, for example "a b&c" becomes "a+b%26c"; UTF-8 is always
     * supported in Java, so the fallback to the raw value is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Second step of registration, run once the existence reply is in adminExist; "0" leads to
     * account creation, anything else to the existing-user dialog.
     */
    public void didCheckLogin() {
        if (adminExist.equals ("0")) {
            if (appHelpers.isOnline(getContext())) {
                // Password, name, phone and dial code are URL-encoded inside the JSON while the
                // email is put in as typed; if encoding throws, the trace is printed and the
                // object built so far is still sent.
                JSONObject childObject = new JSONObject();
                try {
                    childObject.put("bizid",bizid);
                    childObject.put("ownerid",ownerid);
                    childObject.put("reg_user",registerUser);
                    childObject.put("reg_pass", URLEncoder.encode(registerPass,"utf-8"));
                    childObject.put("reg_name", URLEncoder.encode(registerName,"utf-8"));
                    childObject.put("reg_phone", URLEncoder.encode(registerPhone,"utf-8"));
                    // The dial code comes from whichever country the flag spinner has selected at
                    // this moment.
                    childObject.put("countryCode", URLEncoder.encode(String.valueOf(((Country) flags.getItemAtPosition(flags.getSelectedItemPosition())).getDialCode()),"utf-8"));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                String jsonName = userData.getPostStringJson(childObject, true);

                // Posts the serialized body as the third argument; the reply reaches getJSON as
                // CREATE_ACCOUNT.
                new apiClass(CREATE_ACCOUNT,RegisterFragment.this,getContext()).execute(new String[]{
                        String.format("%s/api/app_admin.php?action=createAccount", appHelpers.getSession("talnonorUrl", getContext())),
                        null, jsonName});
            } else {
                ((AdminPreview) getActivity()).closePB();
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            }
        } else {
            ((AdminPreview) getActivity()).closePB();
            // Any reply other than "0", error text included, is treated as an existing user: the
            // positive button opens LoginFragment and the negative one just closes the dialog.
            new AlertDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.menu_label_320))
                    .setMessage(getResources().getString(R.string.user_exist))

                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(getResources().getString(R.string.menu_label_320), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((AdminPreview)getActivity()).openFragment("LoginFragment", true);
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Starts phone verification for the number in phone: requests a code from the server and shows
     * the overlay where the user types it.
     */
    private void openPhoneValidator() {
        // An empty or invalid number only shows an error and opens nothing.
        if (appHelpers.isNullOrEmpty(phoneText.getText().toString().trim()) || !phone_edit_text.isValid()) {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_254), "error", false);
            return;
        }
        container_main = (RelativeLayout) view.findViewById(R.id.registerWrapper);
        if (container_main != null) {
            // A fresh overlay is inflated on every call and only added to container_main after its
            // labels and listeners are set.
            credentials = myInflater.inflate(R.layout.admin_credentials, myContainer, false);
            credentialsOpen = true;
            // The number under verification is also saved in the session as tempPhoneNumber.
            appHelpers.setSession("tempPhoneNumber", phone, getActivity());
            appHelpers.analyticsEvent("verification_popup", bizid, "User", "Click");
            // The code request carries the number and the selected dial code, both URL-encoded;
            // getJSON stores its reply in validationCode.
            new apiClass(GAT_VALIDATION_CODE,RegisterFragment.this,getContext()).execute(new String[]{
                    String.format("%s/api/app_admin.php?action=getValidationCode&phone=%s&countryCode=%s",
                    appHelpers.getSession("talnonorUrl", getContext()), encodeParam(phone), encodeParam(String.valueOf(((Country) flags.getItemAtPosition(flags.getSelectedItemPosition())).getDialCode()))), null});

            final EditText editPhone = (EditText) credentials.findViewById(R.id.editPhone);
            ((TextView) credentials.findViewById(R.id.textSentLabel)).setText(getResources().getString(R.string.menu_label_413));
            ((TextView) credentials.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.menu_label_414));
            ((TextView) credentials.findViewById(R.id.textSentToPhone)).setText(phone);
            editPhone.setText("");
            editPhone.setHint("######");

            // Add Listeners
            ((TextView) credentials.findViewById(R.id.btn_not_now)).setOnClickListener(new View.OnClickListener() {
                // Closing the overlay leaves phoneIsValidated unchanged, so the number stays
                // unverified.
                public void onClick(View p1) {
                    container_main.removeView(credentials);
                    credentialsOpen = false;
                }
            });

            ((TextView) credentials.findViewById(R.id.verifyButton)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View p1) {
                    // The keyboard is closed before the typed code is checked, whatever the
                    // result.
                    appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), editPhone.getWindowToken());
                    if (appHelpers.isOnline(getActivity())) {
                        // Until the code has come back there is nothing to match, not even an empty field.
                        if (!validationCode.isEmpty() && validationCode.equals(editPhone.getText().toString().trim())) {
                            // The typed code is trimmed first, so a reply of "123456" matches an
                            // entry of " 123456 "; on a match the overlay closes and the form
                            // shows the verified text and icon with the verify button hidden.
                            container_main.removeView(credentials);
                            credentialsOpen = false;
                            appHelpers.analyticsEvent("verify_phone", bizid, "User", "Verified");

                            phoneIsValidated = true;
                            verifyButton.setVisibility(View.GONE);
                            txtStatus.setText(getString(R.string.menu_label_419));
                            iconStatus.setBackgroundResource(R.drawable.v_icon_square);
                        } else {
                            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_420), "error", false);
                        }
                    } else {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                    }
                }
            });

            // Added only now, after setup; the code field then gets focus and the soft keyboard.
            container_main.addView(credentials);
            editPhone.requestFocus();
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editPhone, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Hides the keyboard for the clicked view, then handles the click by id; super.onClick runs
     * afterwards for every click.
     */
    @Override
    public void onClick(View v) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Checks run in order: required fields, email format, a valid phone if one was typed,
        // verification when abTestingPhone is "1", then matching passwords; the first failure
        // shows its own toast. With abTestingPhone "2" and an empty phone, all phone checks pass.
        if (v.getId() == R.id.btn_save_form) {
            savedLocal = true;
            appHelpers.analyticsEvent("click_create_account_button", bizid, "User", "Wrong Phone Number");
            if (!appHelpers.isNullOrEmpty(emailText.getText().toString().trim()) &&
                    !appHelpers.isNullOrEmpty(passwordText.getText().toString().trim()) &&
                    (!appHelpers.isNullOrEmpty(phoneText.getText().toString().trim()) || !appHelpers.getSession("abTestingPhone").equals("1")) &&
                    !appHelpers.isNullOrEmpty(fullNameText.getText().toString().trim())) {
                if (appHelpers.checkEmail(emailText.getText().toString())) {
                    if (phoneText.getText().toString().trim().isEmpty() || phone_edit_text.isValid()) {
                        if (phoneIsValidated || !appHelpers.getSession("abTestingPhone").equals("1")) {
                            if (passwordText.getText().toString().equals(retypePasswordText.getText().toString())) {
                                ((AdminPreview)getActivity()).showPB("");
                                // The register fields are first set from the raw text, then
                                // checkLogin overwrites user, password and name with trimmed
                                // copies; registerPhone keeps the untrimmed number.
                                registerName = fullNameText.getText().toString();
                                registerPhone = phoneText.getText().toString();
                                registerUser = emailText.getText().toString();
                                registerPass = passwordText.getText().toString();
                                checkLogin(emailText.getText().toString().trim(), passwordText.getText().toString().trim(), fullNameText.getText().toString().trim());
                            } else {
                                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.pass_not_match),  "error");
                            }
                        } else {
                            // Phone required but not yet verified: a valid number starts
                            // verification at once, and the validate_phone_number toast is shown
                            // either way.
                            if (!appHelpers.isNullOrEmpty(phoneText.getText().toString().trim()) && phone_edit_text.isValid()) {
                                phone = phoneText.getText().toString();
                                openPhoneValidator();
                            }
                            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.validate_phone_number), "error", false);
                        }
                    } else {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_254), "error");
                    }
                } else {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_mail_format), "error");
                }
            } else {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.all_fields_reqwired), "error");
            }
        }
        if (v.getId() == R.id.verifyButton) {
            // The current number is captured into phone first, so the code request and the overlay
            // use that value.
            phone = phoneText.getText().toString();
            openPhoneValidator();
        }
        super.onClick(v);
    }

    /**
     * Handles server replies by the request code given to apiClass; the three codes are checked
     * one after another and each reply is used as a plain string.
     */
    @Override
    public void getJSON(int resultCode, String data) {
        if (resultCode == OWNER_EXIST){
            adminExist = data;
            didCheckLogin();
        }
        if (resultCode == GAT_VALIDATION_CODE){
            // Kept for the overlay's comparison; a reply that arrives after the user has typed the
            // code is used on the next press of the overlay's verify button.
            validationCode = data;
        }
        if (resultCode == CREATE_ACCOUNT) {
            ((AdminPreview) getActivity()).closePB();
            // The progress bar is closed first in both cases; a reply of "-1" means the request
            // failed.
            if (data.equals("-1")) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getString(R.string.comunication_error), "error", false);
            } else {
                // When the activity's startCreate flag is false, the new credentials are saved in
                // the session as the admin login; in both cases the activity then logs in.
                if (!((AdminPreview) getActivity()).startCreate) {
                    appHelpers.analyticsEvent("create_account", bizid, "User", "Click");
                    appHelpers.setSession("AdminLoginType", "1", getContext());
                    appHelpers.setSession("AdminEmail", registerUser, getContext());
                    appHelpers.setSession("AdminPassword", registerPass, getContext());
                }
                ((AdminPreview) getActivity()).sendLogin();
            }
        }
    }

    @Override
    public void doBack() {
        // Back only closes an open verification overlay; otherwise this method does nothing.
        if (credentialsOpen){
            container_main.removeView(credentials);
            credentialsOpen = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown on resume and hidden again in onPause, so the two calls stay paired with the
        // fragment's visible period.
        appHelpers.displayIntercome(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        appHelpers.hideIntercome(view);
    }
}
