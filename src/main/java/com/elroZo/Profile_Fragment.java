/*
 * Shows an editable profile form filled from session values, checks it, and posts it to the market
 * API together with an optionally picked picture. onCreateView fills and tints the fields. The
 * edit-picture button goes through selectImage, and then either the permission reply (code 15) or
 * openSelectFile, into onActivityResult (codes 12/13) and setCustomerImage. That last step sets
 * imgBox and the shared usersBitmap, which saveProfile later encodes. The update button runs
 * saveProfile, which sends task 14. getJSON handles the reply, writes the form values back to the
 * session and finishes the activity. The birth date is entered through a DatePickerDialog, whose
 * result reaches btn_date_Select through onDateSet.
 */
package com.elroZo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.global.TalnonorApplication;
import com.talnonor.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import devTools.Base64;
import devTools.apiClass;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class Profile_Fragment extends MarketFragmentExtend implements apiClass.OnJsonComplete,View.OnClickListener, DatePickerDialog.OnDateSetListener

{
    /**
     * saveProfile sends these field values, and getJSON writes the same values back to the session
     * after a reply.
     */
    EditText nameBox, emailBox, phoneBox;
    TextView btnEditPic, dateBox;
    /**
     * Border containers whose background shows the field state: blue with an accent stroke while
     * focused, gray when idle, red when saveProfile rejects the field.
     */
    LinearLayout nameBorder, emailBorder, phoneBorder;
    /**
     * rb1 stands for gender 1 and rb2 for gender 2; with neither checked, gender 0 is sent and
     * stored.
     */
    RadioButton rb1, rb2;
    public myImageLoader imageLoader;
    ImageView imgBox;
    /**
     * Stays null until a picked image has loaded; saveProfile sends an image only when this is
     * non-null, so an unchanged picture is not re-uploaded.
     */
    Bitmap usersBitmap=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.market_profile_frame, container, false);

        imageLoader=new myImageLoader(getActivity());
       //  set the color
        LinearLayout btnUpdateProfile= (LinearLayout) mainLayout.findViewById(R.id.btnUpdateProfile);
        btnUpdateProfile.setOnClickListener(this);
        // Color.parseColor throws IllegalArgumentException if the market accent string is not a
        // parsable color, and the same holds for every tint below.
        btnUpdateProfile.setBackgroundColor(Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));

        imgBox = (ImageView) mainLayout.findViewById(R.id.imgBox);
        btnEditPic=(TextView)mainLayout.findViewById(R.id.btnEditPic);
        btnEditPic.setTextColor(Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));

        // An empty usr_image session value keeps the placeholder and label 323; otherwise label
        // 313 is shown and the stored image URL is loaded at 200x200.
        if(appHelpers.getSession("usr_image",getContext()).isEmpty())
            btnEditPic.setText(getResources().getString(R.string.menu_label_323));
        else
        {
            btnEditPic.setText(getResources().getString(R.string.menu_label_313));
            Picasso.with(getContext()) .load(appHelpers.getSession("usr_image",getContext()))  .resize(200, 200).into(imgBox);
        }
        btnEditPic.setOnClickListener(this);

        ((TextView) mainLayout.findViewById(R.id.nameReq)).setTextColor(Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
        nameBox = (EditText) mainLayout.findViewById(R.id.nameBox);
        nameBox.setText(appHelpers.getSession("usr_name",getContext()));

        nameBorder = (LinearLayout) mainLayout.findViewById(R.id.nameBorder);
        setEditFieldBehavior(nameBox, nameBorder);

        ((TextView) mainLayout.findViewById(R.id.emailReq)).setTextColor(Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
        emailBox = (EditText) mainLayout.findViewById(R.id.emailBox);
        emailBox.setText(appHelpers.getSession("usr_email",getContext()));

        emailBorder = (LinearLayout) mainLayout.findViewById(R.id.emailBorder);
        setEditFieldBehavior(emailBox, emailBorder);

        phoneBox = (EditText) mainLayout.findViewById(R.id.phoneBox);
        phoneBox.setHint("+XXXXXXXXXXXX");
        phoneBox.setText(appHelpers.getSession("usr_mobile_num",getContext()));

        phoneBorder = (LinearLayout) mainLayout.findViewById(R.id.phoneBorder);
        setEditFieldBehavior(phoneBox, phoneBorder);

        dateBox = (TextView) mainLayout.findViewById(R.id.dateBox);
        // The stored birth day holds only a date, so " 00:00:00" is added to make a full datetime
        // string before it goes to getFormatedDateSQL for display.
        if(!appHelpers.getSession("usr_birth_day",getContext()).isEmpty())
            dateBox.setText(appHelpers.getFormatedDateSQL(String.format("%s 00:00:00",appHelpers.getSession("usr_birth_day",getContext()))));
        LinearLayout dateBorder = (LinearLayout) mainLayout.findViewById(R.id.dateBorder);
        setEditFieldBehaviorText(dateBox, dateBorder);
        // When the finger lifts on an unfocused date box, performClick opens the picker on the
        // first tap; returning false lets the default touch handling, focus included, still run.
        dateBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.performClick();
                    }
                }
                return false;
            }
        });

        dateBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String visibleDate;
                // Only text containing "/" is taken as a date already picked; otherwise the
                // current time in seconds goes through getDateFromTimestamp to build the starting
                // date.
                if (dateBox.getText().toString().contains("/"))
                    visibleDate = dateBox.getText().toString();
                else
                    visibleDate = appHelpers.getDateFromTimestamp(System.currentTimeMillis() / 1000);
                // Today's date from Calendar is kept only if visibleDate turns out null or empty.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (!appHelpers.isNullOrEmpty(visibleDate)) {
                    // The text must have three numeric parts split by "/". For country "1",
                    // "03/15/1990" gives year 1990, month 2, day 15; for other countries
                    // "15/03/1990" gives the same values.
                    String[] dates = visibleDate.split("/");
                    if (userData.country.equals("1")) {
                        //MMDDYYYY
                        year = Integer.parseInt(dates[2]);
                        // Calendar and the picker count months from zero, so one is subtracted
                        // here, and btn_date_Select adds it back.
                        month = Integer.parseInt(dates[0]) - 1;
                        day = Integer.parseInt(dates[1]);
                    } else {
                        //ddmmyyyy
                        year = Integer.parseInt(dates[2]);
                        month = Integer.parseInt(dates[1]) - 1;
                        day = Integer.parseInt(dates[0]);
                    }
                }
                // This fragment is the listener, so the chosen date comes back through onDateSet.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        Profile_Fragment.this, year, month, day, true
                );
                datePickerDialog.setVibrate(true);
                datePickerDialog.setYearRange(1930, 2028);
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepicker");
            }
        });

        RadioGroup rGroup = (RadioGroup) mainLayout.findViewById(R.id.radioGroupBox);
        rb1 = (RadioButton) rGroup.getChildAt(0);
        rb1.setText(getResources().getString(R.string.menu_label_104));
        rb1.setTextColor(Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
        // A usr_gender value of "1" checks rb1 and "2" checks rb2; any other value, including
        // empty, leaves both unchecked.
        rb1.setChecked(appHelpers.getSession("usr_gender",getContext()).equals("1"));
        // setButtonTintList exists only from API 21, so older devices keep the default radio
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            rb1.setButtonTintList(ColorStateList.valueOf(Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor())));
        rb2 = (RadioButton) rGroup.getChildAt(1);
        rb2.setText(getResources().getString(R.string.menu_label_105));
        rb2.setTextColor(Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
        rb2.setChecked(appHelpers.getSession("usr_gender",getContext()).equals("2"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            rb2.setButtonTintList(ColorStateList.valueOf(Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor())));
        return mainLayout;
    }

    /**
     * On focus, swaps in the blue rounded background and recolors its itemBorder layer with a 1dp
     * stroke in the accent color. On losing focus, the gray background returns unless the
     * container's tag is "1", and the tag is reset to "0". The background has to be a
     * LayerDrawable with a GradientDrawable under itemBorder, or the casts fail. saveProfile sets
     * red without touching the tag, so a red border turns gray once its field loses focus.
     */
    private void setEditFieldBehavior(final EditText oText, final LinearLayout lView) {
        oText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lView.setBackgroundResource(R.drawable.rounded_blue_background);
                    GradientDrawable gD = (GradientDrawable) ((LayerDrawable) lView.getBackground()).findDrawableByLayerId(R.id.itemBorder);
                    gD.setStroke(appHelpers.convertDpToPx(1), Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
                } else {
                    boolean keepBg = false;
                    if (lView.getTag() != null)
                        if (lView.getTag().equals("1"))
                            keepBg = true;

                    if (!keepBg) {
                        lView.setTag("0");
                        lView.setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            }
        });
    }

    /**
     * Applies the same focus styling as setEditFieldBehavior, for the read-only date TextView.
     */
    private void setEditFieldBehaviorText(final TextView oText, final LinearLayout lView) {
        oText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lView.setBackgroundResource(R.drawable.rounded_blue_background);
                    GradientDrawable gD = (GradientDrawable) ((LayerDrawable) lView.getBackground()).findDrawableByLayerId(R.id.itemBorder);
                    gD.setStroke(appHelpers.convertDpToPx(1), Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
                } else {
                    boolean keepBg = false;
                    if (lView.getTag() != null)
                        if (lView.getTag().equals("1"))
                            keepBg = true;

                    if (!keepBg) {
                        lView.setTag("0");
                        lView.setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            }
        });
    }
    /**
     * With the storage read permission already granted, the picker opens at once. Otherwise
     * permission is requested under code 15, and onRequestPermissionsResult opens the picker if it
     * is granted. The toast appears right away, before the user answers.
     */
    private void selectImage() {
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openSelectFile();
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    15
            );
            Toast.makeText(getActivity(),getResources().getString(R.string.no_permission),Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Below KitKat, a GET_CONTENT chooser is used with request 12; from KitKat on,
     * ACTION_OPEN_DOCUMENT is used with request 13. setCustomerImage picks its loading path from
     * this code.
     */
    private void openSelectFile() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), 12);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 13);
        }
    }
    //save User Profile
    private void saveProfile() {
        // isMessage marks an empty required field, and its generic "fill required fields" message
        // wins over errorMessage. When several format checks fail, the last one sets errorMessage,
        // so a bad phone hides a bad email.
        boolean isValid = true;
        boolean isMessage = false;
        String errorMessage = "";

        if (nameBox.getText().toString().trim().isEmpty()) {
            isValid = false;
            isMessage = true;
            nameBorder.setBackgroundResource(R.drawable.rounded_red_background);
        }

        if (emailBox.getText().toString().trim().isEmpty()) {
            isValid = false;
            isMessage = true;
            emailBorder.setBackgroundResource(R.drawable.rounded_red_background);
        } else {
            if (!appHelpers.checkEmail(emailBox.getText().toString().trim())) {
                isValid = false;
                emailBorder.setBackgroundResource(R.drawable.rounded_red_background);
                errorMessage = getString(R.string.menu_label_25);
            }
        }

        // The phone field is optional: empty text passes, and non-empty text must pass checkPhone.
        if ((!appHelpers.checkPhone(phoneBox.getText().toString())) &&
                (!phoneBox.getText().toString().trim().isEmpty())) {
            isValid = false;
            phoneBorder.setBackgroundResource(R.drawable.rounded_red_background);
            errorMessage = getString(R.string.menu_label_254);
        }

        if (!isValid) {
            if (isMessage)
                appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getString(R.string.fill_required_fields), "error", false);
            else
                appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), errorMessage, "error", false);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is closed before the request so the loading overlay and the result are
            // not covered.
            appHelpers.closeKeyboard(imm, nameBox.getWindowToken());

            if (appHelpers.isOnline(getActivity())) {
                ((MarketActivityExtend) getActivity()).showLoading();
                String encodedImage = "";
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                if(usersBitmap!=null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 90 has no effect; the PNG bytes are
                    // Base64-encoded into the image parameter.
                    usersBitmap.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOutputStream);
                    byte[] img = byteArrayOutputStream.toByteArray();
                    encodedImage = Base64.encodeBytes(img);
                }
                JSONObject parms = new JSONObject();
                try {
                    // Text fields are URL-encoded as UTF-8 before they go into the JSON, and the
                    // Base64 image is passed through Uri.encode.
                    parms.put("name", URLEncoder.encode(nameBox.getText().toString().trim(),"utf-8"));
                    parms.put("email", URLEncoder.encode(emailBox.getText().toString().trim(),"utf-8"));
                    parms.put("phone", URLEncoder.encode(phoneBox.getText().toString().trim(),"utf-8"));
                    // A non-empty display date is converted by dateViewToServerSQL for the server;
                    // an empty box sends an empty string.
                    parms.put("birth_date", (!dateBox.getText().toString().trim().isEmpty()) ?appHelpers.dateViewToServerSQL(dateBox.getText().toString().trim()):"");
                    // rb2 overrides rb1: rb1 checked gives 1, rb2 checked gives 2, neither gives
                    // 0.
                    int gender = (rb1.isChecked()) ? 1 : 0;
                    gender = (rb2.isChecked()) ? 2 : gender;
                    parms.put("gender", gender);
                    parms.put("image", Uri.encode(encodedImage));

                } catch (Exception e) {

                }
                String postStringData = userData.getPostStringJson(parms,true);
                // The endpoint base comes from the talnonorUrl session value. The reply arrives in
                // getJSON as task 14.
                new apiClass(14, this, getContext()).execute(new String[]{String.format("%s/api/app_market.php?action=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "setMarketUser"), null, postStringData});
            } else {
                // Offline, nothing is sent and the form keeps its values.
                showNoInternet(false);
            }
        }
    }

    // load the picked image into the profile picture
    public void setCustomerImage(int requestCode, int resultCode, Intent data) {

        // uri stays null when the result is not RESULT_OK or the request code is not 12 or 13, and
        // then the picture is left unchanged.
        Uri uri = null;
        int bmpRotation = 0;

        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            uri = data.getData();
        }
        else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {

                uri = data.getData();

                if (Build.VERSION.SDK_INT >= 19) {

                    // Keeps access to the picked document URI across restarts, requesting both
                    // read and write grants.
                    getActivity().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
        }

        if (uri != null) {
            // The orientation reported by getCameraPhotoOrientation is passed to Picasso's rotate
            // so the preview is upright.
            bmpRotation = appHelpers.getCameraPhotoOrientation(getContext(), uri);
            try {

                if (requestCode == 13 ) {

                    // Picasso loads asynchronously at 500x500, and usersBitmap is updated only in
                    // onSuccess. If saving happens before loading completes, usersBitmap still
                    // holds its previous value.
                    Picasso.with(getContext())

                    .load(uri)
                    .resize(500, 500)
                    .rotate(bmpRotation)
                        .into(imgBox, new Callback() {
                            @Override
                            public void onSuccess()
                            {
                                // Takes the bitmap Picasso placed into imgBox, so the uploaded
                                // image is the resized and rotated one.
                                usersBitmap = ((BitmapDrawable) imgBox.getDrawable()).getBitmap();

                            }
                            @Override
                            public void onError()
                            {

                            }
                        });


                }
                else

                {
                // Get the path from the Uri
                String path = "";

                        // For request 12, the file path is read from the MediaStore DATA column;
                        // when the query returns no cursor, path stays empty.
                        String[] proj = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int column_index = cursor
                                    .getColumnIndex(proj[0]);
                            path = cursor.getString(column_index);
                            cursor.close();
                        }

                    // The file is shown at 200x200 and the bitmap is then read straight from
                    // imgBox. A failure here, for example a drawable that is not a BitmapDrawable,
                    // ends in the catch below and is only logged.
                    imageLoader.DisplayImageOfline(path, imgBox, true, true, 200, 200, 0);
                    usersBitmap = ((BitmapDrawable) imgBox.getDrawable()).getBitmap();
            }
                // The button switches to the same label used when a stored image already exists.
                btnEditPic.setText(getResources().getString(R.string.menu_label_313));

            } catch (Exception e) { Log.e(e.getClass().getName(), e.getMessage(), e); }
        }
    }
    /**
     * The picker's month is zero-based and is incremented first. With year 1990, month 2 and day
     * 5, country "1" gives "03/05/1990" and other countries give "05/03/1990". Locale.ENGLISH
     * keeps the digits ASCII so that the dateBox click handler can parse them back.
     */
    private void btn_date_Select(int year, int monthOfYear, int dayOfMonth) {
        monthOfYear++;
        if (userData.country.equals("1"))
            dateBox.setText(String.format(Locale.ENGLISH, "%02d", monthOfYear) + "/" + String.format(Locale.ENGLISH, "%02d", dayOfMonth) + "/" + year);
        else
            dateBox.setText(String.format(Locale.ENGLISH, "%02d", dayOfMonth) + "/" + String.format(Locale.ENGLISH, "%02d", monthOfYear) + "/" + year);
    }
    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Only task 14 is handled. If img_url is missing, a JSONException skips all session updates
     * and the finish, but super.getJSON still runs.
     */
    @Override
    public void getJSON(int taskType, String jsonData) {
        if (taskType == 14) {
            try {
                JSONObject riObj = new JSONObject(jsonData);

                // An empty img_url leaves the stored image URL unchanged.
                if (!riObj.getString("img_url").isEmpty())
                    appHelpers.setSession("usr_image", riObj.getString("img_url"), getContext());

                // The session takes the form values as entered and trimmed, not values echoed back
                // by the server.
                appHelpers.setSession("usr_name", nameBox.getText().toString().trim(), getContext());

                appHelpers.setSession("usr_email", emailBox.getText().toString().trim(), getContext());

                appHelpers.setSession("usr_mobile_num", phoneBox.getText().toString().trim(), getContext());

                int gender=(rb1.isChecked())?1:0;
                gender =(rb2.isChecked())? 2:gender;
                appHelpers.setSession("usr_gender", gender, getContext());

                appHelpers.setSession("usr_birth_day", (!dateBox.getText().toString().trim().isEmpty()) ?appHelpers.dateViewToServerSQL(dateBox.getText().toString().trim()):"", getContext());

                // Result code 11 tells the calling activity that the profile was saved before this
                // activity closes.
                getActivity().setResult(11,null);
                Toast.makeText(getActivity(), getResources().getString(R.string.forms_saved),
                        Toast.LENGTH_LONG).show();
                getActivity().finish();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.getJSON(taskType,jsonData);
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this fragment as listener and are told apart by view id.
        if(view.getId()==R.id.btnEditPic)
             selectImage();
        if(view.getId()==R.id.btnUpdateProfile)
            saveProfile();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12:
            case 13:
                // Both picker request codes go to setCustomerImage, which checks resultCode
                // itself.
                setCustomerImage(requestCode,resultCode,data);
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int i, int i1, int i2) {
        // The picker's arguments pass through in order as year, zero-based month and day.
        btn_date_Select(i, i1, i2);
    }
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    )
    {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 15 with its first result granted opens the picker; a denial does nothing
        // more, since selectImage has already shown its toast.
        if (requestCode == 15 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openSelectFile();
        }

}
}
