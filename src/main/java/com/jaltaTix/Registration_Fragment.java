/*
 * Builds a customer registration form from the business's configured field list and saves it,
 * updating an existing customer row or inserting a new one. startCustomers loads the customer row
 * through customerManager. A found row switches customerState to update mode, and add_formField
 * then pre-fills each row. Each row is inflated from a layout chosen by field type and tagged with
 * a ViewHolder, and saveCustomer later walks those tagged rows to validate input and build SQL
 * fragments. After the local write, a background thread posts the values to the server and reports
 * back through mainHandler. A picked image travels from selectImage through onActivityResult into
 * setCustomerImage and waits in cutomersBitmap until the next save.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.spinnerAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizRegistrationFieldsData;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.global.OnFragmentResultListener;
import com.models.customerManager;
import com.talnonor.R;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import user.userData;

/**
 * Hosts the form. Date picks come back through onDateSet. When the hosting activity reports result
 * code 83 with non-null data, the whole form is rebuilt.
 */
public class Registration_Fragment extends extendBaseFragment
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, customerManager.OnTaskComplete, OnFragmentResultListener {

    /**
     * The phone-verification widgets are assigned only while building the field whose db name is
     * cust_phone1. setValidLine reads validText, verifyPhoneButton and icon, so it can only run
     * after that assignment.
     */
    private ImageView icon;
    private EditText phoneEditField;
    private TextView verifyPhoneButton;
    private TextView validText;

    /**
     * Per-row holder stored as the tag of each inflated field view. A view member stays null when
     * the chosen layout lacks that id, so callers check ftype before touching a view. fid, ftype
     * and freq hold trimmed copies of the field data.
     */
    public static class ViewHolder {
        public EditText textBox;
        TextView textReq;
        TextView textLabel;
        TextView dateBox;
        Spinner spinnerBox;
        RadioGroup radioGroupBox;
        ImageView imgBox;
        ImageView pencil;
        String fid;
        String f_db_name;
        String freq;
        String ftype;
    }

    /**
     * The shared fields mainLayout, activity, myInflater, imageLoader and handler are all set
     * before startCustomers runs, because add_formField and saveCustomer depend on them.
     * getArguments must be non-null here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.customers, container, false);
        mainLayout = rootView;
        activity = (Activity) rootView.getContext();
        myInflater = inflater;
        imageLoader = new myImageLoader(activity);
        handler = new mainHandler(this);
        fillBundele();
        Bundle args = getArguments();
        // Without a cust_id argument, customerID keeps its inherited value, and startCustomers
        // falls back to the device id if that value is null.
        if (args.getString("cust_id") != null) {
            customerID = args.getString("cust_id");
        }
        super.showNested(false);
        super.hideAppBar();
        // Runs last so that the inflater, image loader and handler already exist when the field
        // rows are built.
        startCustomers();
        return rootView;
    }

    /**
     * Holds the fragment through a WeakReference so that a queued message does not keep a
     * destroyed fragment in memory.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Registration_Fragment> myClassWeakReference;

        public mainHandler(Registration_Fragment reference) {
            myClassWeakReference = new WeakReference<Registration_Fragment>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            Registration_Fragment reference = myClassWeakReference.get();
            // The message is dropped when the fragment has been collected or is no longer attached
            // to an activity.
            if (reference != null && reference.getActivity() != null) {
                ((extendLayouts) reference.getActivity()).closePB();
                // what 0 shows the server's apiError text as an error message. what 16, sent when
                // the server answered "ok", sets the activity result to 123.
                if (msg.what == 0) {
                    appHelpers.mess(reference.getActivity(), (ViewGroup) reference.mainLayout.findViewById(R.id.custom_toast_layout_id), reference.apiError, "error");
                }
                if (msg.what == 16) {
                    reference.getActivity().setResult(123, null);
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Stays "insert" until startCustomers finds an existing row. It decides whether rows are
     * pre-filled and whether saveCustomer runs an update or an insert.
     */
    String customerState = "insert";
    LinearLayout customerFieldsList;
    /**
     * Read by column name in add_formField, and only in update mode.
     */
    Cursor customerRow;
    /**
     * Request codes for startActivityForResult. onActivityResult sends these three to
     * setCustomerImage.
     */
    public static final int PICK_IMAGE = 3;
    public static final int PICK_Camera_IMAGE = 4;
    public static final int GALLERY_KITKAT_INTENT_CALLED = 7;
    private mainHandler handler;
    /**
     * Rebuilt on each save as a map from db column name to value, and passed to
     * appApi.set_customer.
     */
    HashMap<String, String> spiFields;
    /**
     * Null until an image is picked. saveCustomer stores it to disk, records it in cust_pic and
     * sends it to the server.
     */
    public Bitmap cutomersBitmap = null;

    /**
     * Builds the whole form. resultFromActivity calls it again after clearing customerFieldsList.
     */
    public void startCustomers() {

        super.setMainLabel(biz_mod_mod_name);

        // With no customer id supplied, the device id serves as the customer key for both the
        // lookup and the save.
        if (customerID == null) {
            customerID = userData.deviceID;
        }

        TextView saveButton = mainLayout.findViewById(R.id.btn_ok);
        // The cast requires the save button's background to be a GradientDrawable so its fill
        // colour can be themed.
        GradientDrawable saveButtonDrawable = (GradientDrawable) saveButton.getBackground();
        saveButtonDrawable.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        saveButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        LinearLayout saveWrapper = mainLayout.findViewById(R.id.saveLayout);
        saveWrapper.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        db = new dbUtils(getActivity());
        customerRow = customerManager.getCustRow(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID);
        // Any matching row means edit mode, and the button label switches to the update string.
        if (customerRow.getCount() > 0) {
            customerState = "update";
            saveButton.setText(this.getResources().getString(R.string.menu_label_177));
        } else {
            saveButton.setText(this.getResources().getString(R.string.menu_label_10));
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                saveCustomer();
            }
        });

        customerFieldsList = mainLayout.findViewById(R.id.listBtnFields);
        // One row is added per configured field, in list order. The country field (fid "7") must
        // come before the state field (fid "5"), or the state check in saveCustomer sees countryId
        // "0" instead of the chosen country.
        ArrayList<BizRegistrationFieldsData> f = BizInfo.BizProperty.get_biz_fields();
        int length = f.size();
        for (int i = 0; i < length; i++) {
            add_formField(f.get(i));
        }
        ((extendLayouts) getActivity()).closePB();

    }

    /**
     * Inflates the layout named customer_<type>, so type "date" uses layout customer_date. A type
     * with no matching layout makes getIdentifier return 0, and the inflate call then throws.
     */
    private void add_formField(BizRegistrationFieldsData f) {
        String p_f_type = "";

        // A null type is logged and leaves p_f_type empty, which makes the lookup name
        // "customer_".
        try {
            p_f_type = f.getF_type().trim();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }
        Resources resources = this.getActivity().getResources();
        int resourceId = resources.getIdentifier(String.format("customer_%s", p_f_type), "layout", this.getActivity().getPackageName());
        View outerView = myInflater.inflate(resourceId, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.textBox = outerView.findViewById(R.id.textBox);
        viewHolder.textLabel = outerView.findViewById(R.id.textLabel);
        viewHolder.textReq = outerView.findViewById(R.id.textReq);
        viewHolder.dateBox = outerView.findViewById(R.id.dateBox);
        viewHolder.spinnerBox = outerView.findViewById(R.id.spinnerBox);

        viewHolder.radioGroupBox = outerView.findViewById(R.id.radioGroupBox);
        viewHolder.imgBox = outerView.findViewById(R.id.imgBox);
        viewHolder.pencil = outerView.findViewById(R.id.pencil);
        // If any getter here returns null, the holder fields after it stay null.
        try {
            viewHolder.fid = f.getF_id().trim();
            viewHolder.ftype = f.getF_type().trim();
            viewHolder.freq = f.getF_req().trim();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }

        db = new dbUtils(this.getActivity());
        // The required mark is shown only when the layout has a textReq view and the untrimmed
        // f_req is exactly "1".
        if ((viewHolder.textReq != null) && (f.getF_req().equals("1"))) {
            viewHolder.textReq.setText("*");
            viewHolder.textReq.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }
        // f_db_name is set only inside this check, so every branch below that reads a column by
        // f_db_name relies on the layout having a textLabel.
        if (viewHolder.textLabel != null) {
            viewHolder.textLabel.setText(f.getF_label());
            viewHolder.f_db_name = f.getF_db_name();
            viewHolder.textLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }
        // Image row: in update mode it loads the stored picture, and it registers its image view
        // and label on the hosting activity.
        if (viewHolder.ftype.equals("image")) {
            if (customerState.equals("update")) {
                if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex(viewHolder.f_db_name)))) {
                    try {
                        // The "talnonor-thumbs" part of the stored path is swapped for "talnonor", so
                        // the full-size image is requested rather than the thumbnail.
                        String imagePath = String.format("%s/%s/%s", appHelpers.getSession("themeUrl", this.getActivity()), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerRow.getString(customerRow.getColumnIndex(viewHolder.f_db_name)).replace("talnonor-thumbs", "talnonor"));

                        // The same converted column value is passed to returnImageURL together
                        // with the built path.
                        String imageExExist = customerRow.getString(customerRow.getColumnIndex(viewHolder.f_db_name)).replace("talnonor-thumbs", "talnonor");
                        // The image loader is given the folder customers/<bizId> and a 200 by 200
                        // size.
                        this.imageLoader.DisplayImage(appHelpers.returnImageURL(imagePath, imageExExist), this.getActivity(), viewHolder.imgBox, String.format("customers/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 200, 200, R.drawable.avatar);
                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                            Log.e("error", e.getMessage());
                        }
                    }
                }
            }
            ((extendLayouts) this.getActivity()).globalCustomerImage = viewHolder.imgBox;
            ((extendLayouts) this.getActivity()).globalCustomerName = viewHolder.textLabel;

            RelativeLayout imgCWrapper = outerView.findViewById(R.id.floatingWrapper);
            RelativeLayout imgCustWrapper = outerView.findViewById(R.id.imgCustLayout);
            imgCustWrapper.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

            if (viewHolder.textLabel != null) {
                // In update mode the label becomes the header string, a space and the stored first
                // name. In insert mode the format still adds the space, giving the header string
                // followed by one trailing space.
                String var = String.format("%s %s", this.getResources().getString(R.string.menu_label_232), customerState.equals("update") ? customerRow.getString(customerRow.getColumnIndex("cust_first_name")) : "");
                viewHolder.textLabel.setText(var);
                viewHolder.textLabel.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            }

            String themeFolder = BizInfo.BizProperty.themeObject.getBiz_theme_name();
            // Despite its name, this variable holds the pencil's coloured background layout, which
            // may be absent.
            LinearLayout spinnerBox = outerView.findViewById(R.id.pencilColor);
            if (spinnerBox != null) {
                GradientDrawable pencilColor = (GradientDrawable) spinnerBox.getBackground();
                pencilColor.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            }
            // The pencil icon is fetched as <themeUrl>/templates/<theme>/pencil.svg, tinted with
            // the header colour, and stored under theme/<theme>.
            imageLoader.DisplaySVG(String.format("%s/templates/%s/pencil.svg", appHelpers.getSession("themeUrl", activity), themeFolder), "pencil.svg", viewHolder.pencil, String.format("theme/%s", themeFolder), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 55, 70);

            // Both the image wrapper and the pencil open the image picker.
            RelativeLayout imgWrapper = outerView.findViewById(R.id.imgWrapper);
            if (imgWrapper != null) {
                imgWrapper.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View paramAnonymousView) {
                        selectImage();
                    }
                });
            }
            viewHolder.pencil.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    selectImage();

                }
            });

        } // end image

        // Text rows are pre-filled from the row in update mode, and their underline is tinted with
        // theme colour 3.
        if (viewHolder.ftype.equals("textfieldname") || viewHolder.ftype.equals("textfieldemail") || viewHolder.ftype.equals("textfieldphone")) {
            if (customerState.equals("update")) {
                viewHolder.textBox.setText(customerRow.getString(customerRow.getColumnIndex(viewHolder.f_db_name)));
            }
            viewHolder.textBox.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            viewHolder.textBox.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);

            // The phone field is locked and filled with the session's validPhoneNumber, so
            // saveCustomer always writes that session value, whatever the stored row held.
            if(viewHolder.f_db_name.equals("cust_phone1")) {
                phoneEditField = viewHolder.textBox;

                viewHolder.textBox.setEnabled(false);
                viewHolder.textBox.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                viewHolder.textBox.setText(appHelpers.getSession("validPhoneNumber", this.getActivity()));

                validText = outerView.findViewById(R.id.validText);
                View validWrapper = outerView.findViewById(R.id.validatePhoneWrapper);
                validWrapper.setVisibility(View.VISIBLE);
                verifyPhoneButton = outerView.findViewById(R.id.verifyPhoneButton);
                verifyPhoneButton.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
                icon = outerView.findViewById(R.id.validIcon);
                GradientDrawable verifyPhoneDrawable = (GradientDrawable) verifyPhoneButton.getBackground();
                verifyPhoneDrawable.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                // Verification is handed to the hosting activity. When it reports result code 83,
                // resultFromActivity rebuilds the form and re-runs the check below.
                verifyPhoneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        ((extendLayouts) getActivity()).openValidationForm(true, true);
                    }
                });

                // The phone shows as verified only in update mode, when the session number is
                // non-empty and equals the stored cust_phone1. A new customer always starts in the
                // unverified state.
                if(!appHelpers.getSession("validPhoneNumber", this.getActivity()).equals("") &&
                    customerState.equals("update") &&
                    customerRow.getString(customerRow.getColumnIndex(viewHolder.f_db_name)) != null &&
                    customerRow.getString(customerRow.getColumnIndex(viewHolder.f_db_name)).equals(appHelpers.getSession("validPhoneNumber", this.getActivity()))) {

                    setValidLine(true);
                }else {
                    setValidLine(false);
                }
            }
        }// end text fields
        // Date rows show the stored string as is. Parsing happens only when the picker opens.
        if (viewHolder.ftype.equals("date")) {
            if (customerState.equals("update")) {
                viewHolder.dateBox.setText(customerRow.getString(customerRow.getColumnIndex(viewHolder.f_db_name)));
            }
            viewHolder.dateBox.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            viewHolder.dateBox.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
            // Triggers the click on release only when the box lacks focus. Returning false keeps
            // the default touch handling.
            viewHolder.dateBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!v.hasFocus()) {
                            v.performClick();
                        }
                    }
                    return false;
                }
            });
            viewHolder.dateBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    // Remembers which date box receives the picked date in btn_date_Select.
                    prevDate = (TextView) paramAnonymousView;

                    String date = "";
                    // Only text containing "/" is parsed. Anything else is replaced by today's
                    // date from getDateFromTimestamp, which takes epoch seconds.
                    if (prevDate.getText().toString().contains("/")) {
                        date = prevDate.getText().toString();
                    } else {
                        date = appHelpers.getDateFromTimestamp(System.currentTimeMillis() / 1000L);
                    }

                    final Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    if (!appHelpers.isNullOrEmpty(date)) {
                        String[] dd = date.split("/");

                        // Country "1" stores month/day/year and other countries store
                        // day/month/year. For example, "03/14/1990" under country "1" gives year
                        // 1990, zero-based month 2 and day 14.
                        if (userData.country.equals("1")) {
                            year = Integer.parseInt(dd[2]);
                            month = Integer.parseInt(dd[0]) - 1;
                            day = Integer.parseInt(dd[1]);
                        } else {
                            year = Integer.parseInt(dd[2]);
                            month = Integer.parseInt(dd[1]) - 1;
                            day = Integer.parseInt(dd[0]);
                        }
                    }

                    // This fragment is the listener, so the chosen date comes back through
                    // onDateSet and then btn_date_Select. Selectable years run from 1930 to 2028.
                    DatePickerDialog dpd = DatePickerDialog.newInstance(Registration_Fragment.this, year, month, day, true);
                    dpd.setVibrate(true);
                    dpd.setYearRange(1930, 2028);
                    dpd.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);

                }
            });
        } // end date

        // Field id "1" gets localized labels on its first two buttons. The tint is applied only
        // from API 21, where setButtonTintList exists.
        if (viewHolder.ftype.equals("radiobox")) {
            if (f.getF_id().equals("1")) {
                RadioButton rd1 = (RadioButton) viewHolder.radioGroupBox.getChildAt(0);
                rd1.setText(this.getResources().getString(R.string.menu_label_104));
                rd1.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                if (Build.VERSION.SDK_INT >= 21) {
                    rd1.setButtonTintList(ColorStateList.valueOf(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3())));
                }
                RadioButton rd2 = (RadioButton) viewHolder.radioGroupBox.getChildAt(1);
                rd2.setText(this.getResources().getString(R.string.menu_label_105));
                rd2.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                if (Build.VERSION.SDK_INT >= 21) {
                    rd2.setButtonTintList(ColorStateList.valueOf(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3())));
                }

            }
            // The stored value is the index of a child button, so "1" checks the second button.
            // saveCustomer writes the checked index back the same way.
            if (customerState.equals("update")) {
                String cbval = customerRow.getString(customerRow.getColumnIndex(viewHolder.f_db_name));
                if (!appHelpers.isNullOrEmpty(cbval)) {
                    int indx = Integer.parseInt(cbval);
                    RadioButton rd = (RadioButton) viewHolder.radioGroupBox.getChildAt(indx);
                    rd.setChecked(true);
                }
            }
        }
        // Both combo fields read cust_country and cust_state in update mode. In insert mode both
        // stay 0, which selects the blank entry.
        if (viewHolder.ftype.equals("combobox")) {

            int fcbvalid = 0;
            int countryID=0;
            if (customerState.equals("update")) {
                countryID = customerRow.getInt(customerRow.getColumnIndex("cust_country"));
                fcbvalid = customerRow.getInt(customerRow.getColumnIndex("cust_state"));
            }

            // Field id "7" is the country spinner. It also receives the stored state id so that
            // the state can be restored when the country selection fires.
            if (f.getF_id().equals("7")) {
                fillCountry(fcbvalid, countryID, viewHolder.spinnerBox);
            }

            // Field id "5" is the state spinner. Its required mark is cleared unless the country
            // is 1, so in insert mode (country 0) the mark is cleared and the list holds only the
            // blank row.
            if (f.getF_id().equals("5")) {
                if (viewHolder.textReq != null) {
                    if (countryID != 1) {
                        viewHolder.textReq.setText("");
                    }
                }
                fillState(fcbvalid, String.valueOf(countryID), viewHolder.spinnerBox);
            }

        }

        // The tag lets saveCustomer and the country listener find this row's holder later.
        outerView.setTag(viewHolder);
        customerFieldsList.addView(outerView);
    }

    /**
     * Switches the status text, its colour, the button label and the done or error icon between
     * the verified and unverified states.
     */
    private void setValidLine(boolean isValid) {
        if(isValid){
            validText.setText(getResources().getString(R.string.menu_label_419));
            validText.setTextColor(Color.parseColor("#4cc600"));
            verifyPhoneButton.setText(getResources().getString(R.string.menu_label_265));
            imageLoader.DisplaySVG(String.format("%s/templates/%s/done.svg", appHelpers.getSession("themeUrl", activity),BizInfo.BizProperty.themeObject.getBiz_theme_name()), "done.svg", icon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), "#4cc600", 36, 36);
        }else {
            validText.setText(getResources().getString(R.string.menu_label_418));
            validText.setTextColor(Color.parseColor("#ffe100"));
            verifyPhoneButton.setText(getResources().getString(R.string.menu_label_410));
            imageLoader.DisplaySVG(String.format("%s/templates/%s/error.svg", appHelpers.getSession("themeUrl", activity),BizInfo.BizProperty.themeObject.getBiz_theme_name()), "error.svg", icon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), "#ffe100", 36, 36);
        }
    }

    /**
     * Before KitKat it uses ACTION_GET_CONTENT through a chooser with PICK_IMAGE. From KitKat it
     * uses ACTION_OPEN_DOCUMENT with GALLERY_KITKAT_INTENT_CALLED, whose result lets
     * setCustomerImage take a persistable permission.
     */
    private void selectImage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);

        }
    }

    /**
     * The query unions a blank row (_id 0, empty name) with every country, and the whole result is
     * sorted by name. The empty name sorts first, so it sits at position 0. The blank row exists
     * only if the Country table has a row with country_id 1.
     */
    private void fillCountry(int pStateID, int countryId, Spinner spinnerBox) {
        int selectedPos = 0;

        db = new dbUtils(getActivity());
        Cursor cur = db.dbGetRows("SELECT 0 AS _id,'' AS _value FROM Country where country_id = 1  union SELECT country_id AS _id,country_name AS _value FROM Country order by country_name");
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("_id", cur.getString(0));
                    map.put("_value", cur.getString(1));
                    list.add(map);
                } while (cur.moveToNext());
            }
        }
        String[] fromCols = {"_value"};
        int[] toID = {R.id.text1};
        spinnerAdapter myAdapter = new spinnerAdapter(getActivity(), list, R.layout.custom_spinner_item_text, fromCols, toID, false);
        spinnerBox.setAdapter(myAdapter);
        spinnerBox.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_ATOP);
        // cbPosition gets the same cursor the list was built from, so the position it finds for
        // countryId matches the adapter order.
        selectedPos = appHelpers.cbPosition(cur, String.valueOf(countryId));
        spinnerBox.setSelection(selectedPos);
        // Closes the soft keyboard on touch. Returning false still lets the spinner open.
        spinnerBox.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
                appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), paramAnonymousView.getWindowToken());
                return false;
            }
        });

        // Fires for the initial selection as well as user changes. It refills the state spinner
        // whenever the country changes.
        spinnerBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int pos, long arg3) {

                // The selected row view's tag is read as the country id, the same way saveCustomer
                // reads spinner values.
                String _country = view.getTag().toString();
                View sChild;
                ViewHolder viewHolder;
                boolean notFound = false;
                Spinner _spinnerBox = null;
                // Finds the state row by fid "5" and takes its spinner as child index 1 of that
                // row's LinearLayout, so the state layout must put the spinner second.
                for (int i = 0; i < customerFieldsList.getChildCount(); i++) {
                    sChild = customerFieldsList.getChildAt(i);
                    viewHolder = (ViewHolder) sChild.getTag();

                    if (viewHolder.fid.equals("5")) {
                        _spinnerBox = (Spinner) ((LinearLayout) sChild).getChildAt(1);
                        notFound = true;

                        // The required mark returns only for country "1", and only when the field
                        // itself is required.
                        if (!_country.equals("1")) {
                            viewHolder.textReq.setText("");
                        } else {
                            if (viewHolder.freq.equals("1")) {
                                viewHolder.textReq.setText("*");
                            }
                        }

                    }
                }
                // Another country resets the state to 0. Country "1" restores pStateID, the state
                // read when the form was built, so a loaded state 12 comes back after switching
                // away and then returning to country "1".
                if (notFound) {
                    if (!_country.equals("1")) {
                        fillState(0, _country, _spinnerBox);
                    } else {
                        fillState(pStateID, _country, _spinnerBox);
                    }
                }

            }
        });


    }

    /**
     * Country "1" gets the full state list plus a leading blank row and an enabled spinner. Any
     * other country, for example "3", gets only the blank row and a disabled spinner, so
     * saveCustomer reads 0.
     */
    private void fillState(int stateId, String country, Spinner spinnerBox) {
        String stateSelectedPos = "0";
        db = new dbUtils(getActivity());
        String sql = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1  union SELECT state_id AS _id,state_name AS _value FROM state order by state_name";
        if (!country.equals("1")) {
            sql = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1";
            spinnerBox.setEnabled(false);
        } else {
            spinnerBox.setEnabled(true);
        }

        Cursor cur = db.dbGetRows(sql);
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("_id", cur.getString(0));
                    map.put("_value", cur.getString(1));
                    list.add(map);
                } while (cur.moveToNext());
            }
        }

        String[] fromCols = {"_value"};
        int[] toID = {R.id.text1};
        spinnerAdapter myAdapter = new spinnerAdapter(getActivity(), list, R.layout.custom_spinner_item_text, fromCols, toID, false);
        spinnerBox.setAdapter(myAdapter);
        spinnerBox.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_ATOP);
        // The state id is turned into a spinner position through cbPosition over the same cursor;
        // an id of 0 selects the blank row.
        stateSelectedPos = String.valueOf(stateId);
        spinnerBox.setSelection(appHelpers.cbPosition(cur, stateSelectedPos));

        spinnerBox.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
                appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), paramAnonymousView.getWindowToken());
                return false;
            }
        });

    }

    /**
     * When offline, it only shows an error. Otherwise it reads every row in order into three
     * forms: "col='val'" pieces for an update, column and value lists for an insert, and spiFields
     * for the server. Single quotes are doubled, so O'Neil becomes 'O''Neil'.
     */
    public void saveCustomer() {
        if (!appHelpers.isOnline(this.getActivity())) {
            appHelpers.mess(this.getActivity(), (ViewGroup) this.mainLayout.findViewById(R.id.custom_toast_layout_id), this.getResources().getString(R.string.no_internet), "error");
        } else {
            ArrayList<String> _SetArr = new ArrayList<>();
            ArrayList<String> _InserCols = new ArrayList<>();
            ArrayList<String> _InserVals = new ArrayList<>();
            this.spiFields = new HashMap<>();
            db = new dbUtils(this.getActivity());
			String countryId = "0";
            for (int i = 0; i < customerFieldsList.getChildCount(); i++) {
                View view = customerFieldsList.getChildAt(i);
                String _val = "";
                String message = "";
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                // Every row needs a textLabel, because its text fills the #fname# placeholder in
                // validation messages.
                String fname = viewHolder.textLabel.getText().toString().trim();

                if (viewHolder.ftype.equals("textfieldname") || viewHolder.ftype.equals("textfieldemail") || viewHolder.ftype.equals("textfieldphone")) {
                    _val = viewHolder.textBox.getText().toString().trim();
                    // Phone rows use a dedicated message. Other text rows use the generic required
                    // message with the label put in.
                    message = (!viewHolder.ftype.equals("textfieldphone")) ? this.getResources().getString(R.string.menu_label_102).replace("#fname#", fname) : this.getResources().getString(R.string.validate_phone_number);
                    _SetArr.add(String.format("%s='%s'", viewHolder.f_db_name, _val.replace("'", "''")));
                    _InserCols.add(viewHolder.f_db_name);
                    _InserVals.add(String.format("'%s'", _val.replace("'", "''")));
                    this.spiFields.put(viewHolder.f_db_name, _val);
                }

                if (viewHolder.ftype.equals("radiobox")) {
                    // With nothing checked, getCheckedRadioButtonId is -1, findViewById finds
                    // nothing, and indexOfChild returns -1, which becomes an empty value.
                    _val = Integer.toString(viewHolder.radioGroupBox.indexOfChild(viewHolder.radioGroupBox.findViewById(viewHolder.radioGroupBox.getCheckedRadioButtonId())));
                    if (_val.equals("-1")) {
                        _val = "";
                    }
                    message = this.getResources().getString(R.string.menu_label_103).replace("#fname#", fname);
                    _SetArr.add(String.format("%s='%s'", viewHolder.f_db_name, _val));
                    _InserCols.add(viewHolder.f_db_name);
                    _InserVals.add(String.format("'%s'", _val));
                    this.spiFields.put(viewHolder.f_db_name, _val);
                }

                if (viewHolder.ftype.equals("date")) {
                    _val = viewHolder.dateBox.getText().toString().trim();
                    message = this.getResources().getString(R.string.menu_label_102).replace("#fname#", fname);
                    _SetArr.add(String.format("%s='%s'", viewHolder.f_db_name, _val.replace("'", "''")));
                    _InserCols.add(viewHolder.f_db_name);
                    _InserVals.add(String.format("'%s'", _val.replace("'", "''")));
                    this.spiFields.put(viewHolder.f_db_name, _val);
                }

                // Combo values are written unquoted as numbers, for example cust_country=3. The
                // SQL and spiFields get the raw value, and "0" becomes empty only for the required
                // check below.
                if (viewHolder.ftype.equals("combobox")) {
                    Spinner vCombo = viewHolder.spinnerBox;
                    _val = vCombo.getSelectedView().getTag().toString();
                    _SetArr.add(String.format("%s=%s", viewHolder.f_db_name, _val));
                    _InserCols.add(viewHolder.f_db_name);
                    _InserVals.add(String.format("%s", _val));
                    this.spiFields.put(viewHolder.f_db_name, _val);
                    if (_val.equals("0")) {
                        _val = "";
                    }
					
					// countryId takes the post-blanking value, so a blank country gives "" rather
					// than "0".
					if(viewHolder.fid.equals("7")){
						countryId = _val;
					}
					
					// a state is only required for country 1
					if(viewHolder.fid.equals("5")) {
						// Outside country "1", setting the value to "0" makes it non-empty, so a
						// required state passes even though its spinner holds the blank row.
						if(!countryId.equals("1")){ 
							_val = "0"; 
						}
					}
					
					
                    message = this.getResources().getString(R.string.menu_label_103).replace("#fname#", fname);
                }
                // Field id "13" is checked with checkEmail. A non-empty invalid value stops the
                // save; an empty one falls through to the required check.
                if (viewHolder.fid.equals("13")) {
                    if (!appHelpers.checkEmail(_val)) {
                        if (!_val.equals("")) {
                            String c_message = this.getResources().getString(R.string.menu_label_25);
                            appHelpers.mess(this.getActivity(), (ViewGroup) this.mainLayout.findViewById(R.id.custom_toast_layout_id), c_message, "error", false);
                            LinearLayout objlayout = (LinearLayout) view;
                            View objChild = objlayout.getChildAt(1);
                            objChild.requestFocus();
                            return;
                        }
                    }

                }

                // The first required row left empty stops the save and focuses that row's child at
                // index 1. Nothing has been written yet, because all writes come after this loop.
                if (viewHolder.freq.equals("1")) {
                    if (_val.equals("")) {
                        appHelpers.mess(this.getActivity(), (ViewGroup) this.mainLayout.findViewById(R.id.custom_toast_layout_id), message, "error", false);
                        LinearLayout objlayout = (LinearLayout) view;
                        View objChild = objlayout.getChildAt(1);
                        objChild.requestFocus();
                        return;
                    }
                }
            }

            ((extendLayouts) this.getActivity()).pd = ProgressDialog.show(this.getActivity(), "", this.getResources().getString(R.string.menu_label_27), true, false);

            // An update joins the set pieces into one clause, then reloads the stored first name
            // to refresh the image row's greeting.
            if (customerState.equals("update")) {
                String setSql = appHelpers.listArrayToSQL(_SetArr);
                customerManager.updateCustomerFromString(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID, setSql);

                if (((extendLayouts) this.getActivity()).globalCustomerName != null) {
                    String firstName = customerManager.getCustFirstName(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID);
                    String var = String.format("%s %s", this.getResources().getString(R.string.menu_label_232), firstName);
                    ((extendLayouts) this.getActivity()).globalCustomerName.setText(var);
                }
            } else {

                // An insert also sets cust_send_email to 1.
                _InserCols.add("cust_send_email");
                _InserVals.add("1");

                String inserSqlCols = appHelpers.listArrayToSQL(_InserCols);
                String inserSqlVals = appHelpers.listArrayToSQL(_InserVals);
                customerManager.addCustomerFromString(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID, inserSqlCols, inserSqlVals);

            }

            // Runs after the insert or update so that a row exists for cust_pic. The file is named
            // user_<customerID>.png under customers/<bizId>. A failure is logged and the save
            // carries on.
            if (this.cutomersBitmap != null) {
                try {
                    this.imageLoader.SaveBitmap(this.cutomersBitmap, String.format("customers/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), String.format("user_%s.png", this.customerID));
                    customerManager.updateCustomerFromString(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID, String.format("cust_pic='user_%s.png'", customerID));
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        Log.e("error", e.getMessage());
                    }
                }
            }

            // The server call is skipped when the session value isAppetize is "1". Otherwise it
            // runs off the UI thread and reports back to mainHandler: 16 on "ok", 0 otherwise.
            if (!appHelpers.getSession("isAppetize", activity).equals("1")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            apiError = appApi.set_customer(cutomersBitmap, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID, spiFields, getActivity());
                        } catch (IOException e) {
                            if (e.getMessage() != null) {
                                Log.e("error", e.getMessage());
                            }
                        }

                        if (apiError.equals("ok")) {
                            handler.sendEmptyMessage(16);
                        }else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            }
            // Shown at once, before the server call has finished.
            Toast.makeText(getActivity(), this.getResources().getString(R.string.menu_label_434), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * prevDate is set by the date box's click handler and written by btn_date_Select.
     */
    public final String DATEPICKER_TAG = "datepicker";
    public TextView prevDate = null;

    /**
     * Writes the date in the same order the click handler parses. Month is zero-based, so year
     * 1990, monthOfYear 2 and day 5 give "03/05/1990" under country "1" and "05/03/1990"
     * elsewhere. Locale.ENGLISH keeps the padded digits ASCII.
     */
    public void btn_date_Select(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {

        if (userData.country.equals("1")) {
            prevDate.setText(String.format(Locale.ENGLISH, "%02d", monthOfYear + 1) + "/" + String.format(Locale.ENGLISH, "%02d", dayOfMonth) + "/" + year);
        } else {
            prevDate.setText(String.format(Locale.ENGLISH, "%02d", dayOfMonth) + "/" + String.format(Locale.ENGLISH, "%02d", monthOfYear + 1) + "/" + year);
        }

    }

    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

    }

    @Override
    public void getResponse(int responseCode, Object results) {

    }

    @Override
    public void resultFromActivity(int resultCode,Object results){

        // The rebuild re-reads the customer row and the session phone number, which refreshes the
        // verification line.
        if(resultCode==83 &&results!=null){
            customerFieldsList.removeAllViews();
            startCustomers();
        }
    }

    /**
     * Turns the returned data into a URI by request code. The two gallery codes read
     * data.getData(), and the camera code uses the URI kept on the hosting activity.
     */
    @SuppressLint("NewApi")
    public void setCustomerImage(int requestCode, int resultCode, Intent data) {
        Uri selectedImageUri = null;
        switch (requestCode) {
            case PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    selectedImageUri = data.getData();
                }
                break;
            case GALLERY_KITKAT_INTENT_CALLED:
                if (resultCode == Activity.RESULT_OK) {
                    selectedImageUri = data.getData();
                    // A URI from ACTION_OPEN_DOCUMENT needs a persistable grant to stay readable
                    // after this result is handled.
                    this.getActivity().getContentResolver().takePersistableUriPermission(selectedImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                break;
            case PICK_Camera_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    selectedImageUri = ((extendLayouts) getActivity()).imageUri;

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), "Picture was not taken", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Picture was not taken", Toast.LENGTH_SHORT).show();
                }

                break;
        }

        if (selectedImageUri != null) {
            try {
                // The KitKat path displays the picked image from its URI and then reads the bitmap
                // back from the image view. Any exception is logged and leaves cutomersBitmap
                // unchanged.
                if (requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                    this.imageLoader.DisplayLocalImage(selectedImageUri, this.getActivity(), ((extendLayouts) this.getActivity()).globalCustomerImage, true, 200, 200);
                    this.cutomersBitmap = ((BitmapDrawable) ((extendLayouts) this.getActivity()).globalCustomerImage.getDrawable()).getBitmap();
                    ((extendLayouts) this.getActivity()).globalCustomerImage.setImageBitmap(this.cutomersBitmap);
                } else {
                    // Other paths resolve the MediaStore DATA column to a file path. A null cursor
                    // leaves the path empty.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    String filePath = "";
                    Cursor cursor = this.getActivity().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        filePath = cursor.getString(columnIndex);
                        cursor.close();
                    }
                    this.imageLoader.DisplayImageOfline(filePath, ((extendLayouts) this.getActivity()).globalCustomerImage, true, true, 200, 200, 0);
                    this.cutomersBitmap = ((BitmapDrawable) ((extendLayouts) this.getActivity()).globalCustomerImage.getDrawable()).getBitmap();
                }
            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the three image request codes are handled here; other codes go only to the
        // superclass.
        switch (requestCode) {
            case PICK_IMAGE:
            case PICK_Camera_IMAGE:
            case GALLERY_KITKAT_INTENT_CALLED:
                setCustomerImage(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDetach() {
        // Restores the app bar and top menu buttons that onCreateView and onResume hide.
        super.showAppBar();
        super.showTopMenuButtons();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the top menu buttons again on every resume, since onDetach shows them.
        super.hideTopMenuButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        btn_date_Select(dialog, year, monthOfYear, dayOfMonth);
    }
}
