/*
 * Lets the user choose a country, a state (offered only for country id "1"), a distance unit and a
 * distance on a 0–100 bar, and stores them in tbl_settings. onCreateView reads the stored values
 * from tbl_settings, fills both spinners from the Country and state tables and preselects the
 * stored rows. The unit buttons and the seek bar keep their current choice in distance_type and
 * the bar's progress, and saveSettings reads both. Spinner styling is installed through
 * setSpinnerBehavior on a spinner's first focus change. Tapping the submit layout checks the
 * choices, updates tbl_settings, refreshes userData and the session, and closes the activity.
 */
package com.elroZo;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.formSpinnerAdapter;
import com.biz.dataManagement.PTComboElement;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import user.userData;

public class Settings_Fragment extends MarketFragmentExtend implements View.OnClickListener {
    dbUtils db;
    Spinner countrySpinner;
    LinearLayout countryBorder;
    Spinner stateSpinner;
    LinearLayout stateBorder;
    LinearLayout stateWrapper;
    SeekBar bar;
    private Button btnKM;
    private Button btnMiles;
    /**
     * Defaults to "0", the id of the blank placeholder added first to the state list, so with no
     * stored state the spinner opens on the empty entry.
     */
    private String dbStateID = "0";
    /**
     * Holds "0" for kilometres or "1" for miles; setKM and setMILES set it, and saveSettings
     * writes it to USR_DISTANCE_TYPE.
     */
    private String distance_type = "";
    private TextView distanceText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.market_settings_frame, container, false);

        db = new dbUtils(TalnonorApplication.getAppContext());

        // The stored country, unit and distance read here seed the spinners, the unit buttons and
        // the seek bar below.
        Cursor tbl_data = db.dbGetRows("SELECT * FROM tbl_settings");
        String dbCountryID = tbl_data.getString(tbl_data.getColumnIndex("USR_COUNTRY_ID"));
        distance_type = tbl_data.getString(tbl_data.getColumnIndex("USR_DISTANCE_TYPE"));
        int distance = tbl_data.getInt(tbl_data.getColumnIndex("USR_DISTANCE"));

        // A stored state is restored only when the country is "1" and the state column is neither
        // null nor empty; otherwise dbStateID keeps "0" and the placeholder is selected.
        if (dbCountryID.equals("1") && tbl_data.getString(tbl_data.getColumnIndex("USR_STATE_ID")) != null && !tbl_data.getString(tbl_data.getColumnIndex("USR_STATE_ID")).equals("")) {
            dbStateID = tbl_data.getString(tbl_data.getColumnIndex("USR_STATE_ID"));
        }

        LinearLayout btnSubmit = (LinearLayout) mainLayout.findViewById(R.id.btnUpdateProfile);
        btnSubmit.setOnClickListener(this);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, and the
        // same accent string styles most widgets in this fragment.
        btnSubmit.setBackgroundColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));

        TextView countryReq = (TextView) mainLayout.findViewById(R.id.countryReq);
        countryReq.setTextColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
        countrySpinner = (Spinner) mainLayout.findViewById(R.id.countrySpinner);
        countryBorder = (LinearLayout) mainLayout.findViewById(R.id.countryBorder);

        TextView stateReq = (TextView) mainLayout.findViewById(R.id.stateReq);
        stateReq.setTextColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
        stateSpinner = (Spinner) mainLayout.findViewById(R.id.stateSpinner);
        stateBorder = (LinearLayout) mainLayout.findViewById(R.id.stateBorder);
        stateWrapper = (LinearLayout) mainLayout.findViewById(R.id.stateWrapper);
        // The first focus change calls setSpinnerBehavior, which replaces this listener with its
        // own focus handler, so the touch, border and popup styling is set up once per spinner.
        countrySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setSpinnerBehavior(countrySpinner, countryBorder);
            }
        });

        Cursor country_data = db.dbGetRows("SELECT country_id ,country_name FROM Country order by country_name");
        final ArrayList<PTComboElement> countryList = new ArrayList<PTComboElement>();

        if (country_data != null && country_data.moveToFirst()) {
            do {
                PTComboElement countryElement = new PTComboElement();
                countryElement.setId(country_data.getString(0));
                countryElement.setValue(country_data.getString(1));
                countryList.add(countryElement);
            } while (country_data.moveToNext());
        }

        // If the stored country id is not in the list, the loop never matches and the first
        // country alphabetically is preselected.
        int selectCountry = 0;
        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).getId().equals(dbCountryID)) {
                selectCountry = i;
                break;
            }
        }

        // The preselected index is passed in so the adapter starts with the stored choice marked.
        final formSpinnerAdapter adapter = new formSpinnerAdapter(getActivity(), countryList, selectCountry);
        countrySpinner.setAdapter(adapter);
        countrySpinner.setSelection(selectCountry);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Keeps the adapter's selID in step with the spinner after each selection.
                adapter.selID = pos;
                PTComboElement countrySelectedElement = (PTComboElement) parent.getItemAtPosition(pos);
                // The state picker is shown only for country id "1" and hidden (GONE, taking no
                // space) for every other country.
                if (countrySelectedElement.getId().equals("1")) {
                    stateWrapper.setVisibility(View.VISIBLE);
                } else {
                    stateWrapper.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        stateSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setSpinnerBehavior(stateSpinner, stateBorder);
            }
        });

        Cursor state_data = db.dbGetRows("SELECT state_id ,state_name FROM state order by state_name");
        final ArrayList<PTComboElement> stateList = new ArrayList<PTComboElement>();

        // The placeholder always sits at index 0 with id "0" and a blank label; saveSettings
        // treats state id "0" as no state chosen.
        PTComboElement stateDefaultElement = new PTComboElement();
        stateDefaultElement.setId("0");
        stateDefaultElement.setValue(" ");
        stateList.add(stateDefaultElement);

        if (state_data != null && state_data.moveToFirst()) {
            do {
                PTComboElement stateElement = new PTComboElement();
                stateElement.setId(state_data.getString(0));
                stateElement.setValue(state_data.getString(1));
                stateList.add(stateElement);
            } while (state_data.moveToNext());
        }
        // Falls back to index 0, the placeholder, when the stored state id is not among the loaded
        // states.
        int selectState = 0;
        for (int i = 0; i < stateList.size(); i++) {
            if (stateList.get(i).getId().equals(dbStateID)) {
                selectState = i;
                break;
            }
        }
        final formSpinnerAdapter adapterState = new formSpinnerAdapter(getActivity(), stateList, selectCountry);
        stateSpinner.setAdapter(adapterState);
        stateSpinner.setSelection(selectState);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Keeps the state adapter's selID in step with the chosen position.
                adapterState.selID = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btnKM = (Button) mainLayout.findViewById(R.id.btnKM);
        btnKM.setTypeface(helvetica);
        btnMiles = (Button) mainLayout.findViewById(R.id.btnMiles);
        btnMiles.setTypeface(helvetica);

        btnKM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKM();
            }
        });

        btnMiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMILES();
            }
        });
        // Only "0" selects kilometres; any other stored value, including an empty string, shows
        // miles. This runs after both buttons are looked up because setKM and setMILES style both
        // of them.
        if (distance_type.equals("0")) {
            setKM();
        } else {
            setMILES();
        }

        View layoutDistanceSwitcherLayout = mainLayout.findViewById(R.id.layoutDistanceSwitcherLayout);
        // The switcher's background must be a GradientDrawable or this cast throws; it receives a
        // 2 dp accent-coloured stroke.
        GradientDrawable bgShape4 = (GradientDrawable) layoutDistanceSwitcherLayout.getBackground();
        bgShape4.setStroke(appHelpers.convertDpToPx(2), Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));


        distanceText = (TextView) mainLayout.findViewById(R.id.distanceText);
        distanceText.setText(Integer.toString(distance));

        bar = (SeekBar) mainLayout.findViewById(R.id.distanceBar);
        bar.getProgressDrawable().setColorFilter(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()), PorterDuff.Mode.SRC_ATOP);
        Drawable thumb = ContextCompat.getDrawable(getContext(), R.drawable.seek_thumb);
        thumb.setColorFilter(new PorterDuffColorFilter(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()), PorterDuff.Mode.MULTIPLY));
        bar.setThumb(thumb);
        // Caps the bar at 100; the stored distance is then applied as the starting progress.
        bar.setMax(100);

        bar.setProgress(distance);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress below 1 is pushed back to 1. setProgress(1) calls this method again
                // with progress 1, which only updates the text. For example, dragging to 0 leaves
                // the bar and the label at 1.
                if (progress < 1) {
                    progress = 1;
                    bar.setProgress(progress);
                }
                distanceText.setText(Integer.toString(progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return mainLayout;
    }

    /**
     * Marks kilometres as active: accent fill and white text on btnKM, the inverse on btnMiles,
     * and distance_type set to "0". It needs both buttons to be assigned first.
     */
    private void setKM() {

        btnKM.setBackgroundColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
        btnKM.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        btnMiles.setBackgroundResource(R.color.white);
        btnMiles.setTextColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));

        distance_type = "0";
    }


    /**
     * Mirror of setKM: miles gets the accent fill and white text, kilometres the inverse, and
     * distance_type becomes "1".
     */
    private void setMILES() {

        btnKM.setBackgroundResource(R.color.white);
        btnKM.setTextColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));

        btnMiles.setBackgroundColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
        btnMiles.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        distance_type = "1";
    }


    /**
     * Gives a spinner open-on-tap behaviour, an accent border while focused, a taller dropdown and
     * tinted backgrounds. borderLayout is the wrapper whose background shows the focus state.
     */
    private void setSpinnerBehavior(final Spinner spinner, final LinearLayout borderLayout) {

        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On finger lift over a spinner that is not yet focused, performClick opens the
                // dropdown straight away. Returning false still lets the spinner process the touch
                // itself.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus()) {
                        view.performClick();
                    }
                }
                return false;
            }
        });

        spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focused: swap in the blue rounded background and stroke its itemBorder layer 1
                // dp in the accent colour. That drawable must be a LayerDrawable containing a
                // GradientDrawable with that layer id, or the casts throw.
                if (hasFocus) {
                    borderLayout.setBackgroundResource(R.drawable.rounded_blue_background);
                    LayerDrawable layerBgShape2 = (LayerDrawable) borderLayout.getBackground();
                    GradientDrawable bgShape2 = (GradientDrawable) layerBgShape2.findDrawableByLayerId(R.id.itemBorder);
                    bgShape2.setStroke(appHelpers.convertDpToPx(1), Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
                } else {

                    // Unfocused: a border tagged "1" keeps its background; any other border is
                    // tagged "0" and reset to the gray rounded background.
                    boolean itemSelected = borderLayout.getTag() != null && borderLayout.getTag().equals("1");
                    if (!itemSelected) {
                        borderLayout.setTag("0");
                        borderLayout.setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            }
        });

        try {
            // Reads the Spinner's private mPopup field by reflection to set the dropdown height to
            // 800 pixels. If the field is missing, inaccessible or not a ListPopupWindow, the
            // exception is ignored and the default height stays.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);
            popupWindow.setHeight(800); //set your desire height
        } catch (NoClassDefFoundError e) {
        } catch (ClassCastException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        // Tints the spinner's own background, including its arrow, with the accent colour.
        spinner.getBackground().setColorFilter(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()), PorterDuff.Mode.SRC_ATOP);

        // The dropdown panel uses spinner_background tinted white.
        Drawable drawable = ContextCompat.getDrawable(TalnonorApplication.getAppContext(), R.drawable.spinner_background);
        int colorWhite = ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.white);
        drawable.setColorFilter(colorWhite, PorterDuff.Mode.SRC_ATOP);
        spinner.setPopupBackgroundDrawable(drawable);
    }


    /**
     * Checks the chosen country and state and, if they pass, stores all four settings and closes
     * the screen; otherwise it shows an error message and the screen stays open.
     */
    private void saveSettings() {

        // COUNTRY
        PTComboElement countrySelectedElement = (PTComboElement) countrySpinner.getItemAtPosition(countrySpinner.getSelectedItemPosition());
        String selectedCountryId = countrySelectedElement.getId().trim();

        // State
        PTComboElement stateSelectedElement = (PTComboElement) stateSpinner.getItemAtPosition(stateSpinner.getSelectedItemPosition());
        String selectedStateId = stateSelectedElement.getId().trim();


        // Country id "0" is treated as no country chosen and shows the menu_label_101 error.
        if ((selectedCountryId.equals("0"))) {
            ViewGroup custToastLayout = (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id);
            appHelpers.mess(getActivity(), custToastLayout, getResources().getString(R.string.menu_label_101), "error");
        } else if ((selectedCountryId.equals("1")) && (selectedStateId.equals("0"))) {
            ViewGroup custToastLayout = (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id);
            appHelpers.mess(getActivity(), custToastLayout, getResources().getString(R.string.menu_label_18), "error");

        } else {
            // The update has no WHERE clause, so every row of tbl_settings gets the values. The
            // state id is stored even when the state picker is hidden. For example, country "5",
            // the placeholder state, kilometres and progress 25 store '5', '0', '0' and '25'.
            String SQL = String.format("update tbl_settings set USR_COUNTRY_ID='%s',USR_STATE_ID='%s',USR_DISTANCE_TYPE='%s',USR_DISTANCE='%s'", selectedCountryId, selectedStateId, distance_type, bar.getProgress());
            db.dbExecuteSQL(SQL);

            userData.fillUserData(getActivity());

            //save settings in the session
            appHelpers.setSession("country", selectedCountryId, getContext());
            appHelpers.setSession("state", selectedStateId, getContext());

            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.forms_saved), Toast.LENGTH_LONG);
            toast.show();
            // Closing the host activity ends the settings screen after a successful save.
            getActivity().finish();
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {

        // Only the submit layout is registered with this listener; other ids fall through the
        // switch.
        switch (v.getId()) {
            case R.id.btnUpdateProfile:
                saveSettings();
                break;
        }
    }
}
