/*
 * Turns a form definition from the server into Android input views and reads them back into a
 * request string. getFieldsFromServer asks the API for a form's fields and passes the raw reply to
 * the listener through getJSON. getFields parses such a JSON array into PTField objects. The
 * add*Field methods inflate one themed view per field, tagging its control "field_<id>" and its
 * label "label_<id>". saveForm finds those views by tag, validates them and builds the encoded
 * result, while the date picker flow shares prevDate: a click on a date box stores it, and the
 * picker's callback writes the chosen date into it.
 */
package com.models;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldeto.spinnerAdapter;
import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTField;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

import static com.global.TalnonorApplication.getAppContext;
import static devTools.appHelpers.getSession;
import static devTools.appHelpers.isNullOrEmpty;
import static devTools.appHelpers.isOnline;
import static devTools.appHelpers.mess;
import static devTools.appHelpers.transColor;

/**
 * Acts as the callback both for the API requests it starts and for the date pickers it opens.
 */
public class formsManager implements apiClass.OnJsonComplete, DatePickerDialog.OnDateSetListener {

    /**
     * Request id sent with the field list call; the listener receives this same id with the field
     * list reply.
     */
    private static final int GET_FIELDS = 1;

    private OnTaskComplete listener;
    private Activity activity;
    /**
     * Date box most recently tapped. It is set in the click handler before the picker opens and
     * read by btn_date_Select when a date is chosen, so it stays null until a date box has been
     * tapped.
     */
    private TextView prevDate = null;
    /**
     * Fragment tag under which the picker dialog is shown.
     */
    private final String DATEPICKER_TAG = "datepicker";

    /**
     * Leaves listener and activity null, so the view builders, which inflate from activity, cannot
     * be used with this instance.
     */
    public formsManager() {

    }

    public formsManager(Activity activity, OnTaskComplete li) {
        this.listener = li;
        this.activity = activity;
    }

    /**
     * Sets only the listener and leaves activity null, so this instance cannot build views.
     */
    public formsManager(OnTaskComplete li) {
        this.listener = li;
    }

    /**
     * Sends the form id, the form data id and the business id from BizProperty as query
     * parameters; the reply reaches getJSON tagged GET_FIELDS. Without a connection nothing is
     * sent and a no-internet toast is shown on activity instead.
     */
    public void getFieldsFromServer(String form,String formDataId) {
        if (isOnline(getAppContext()))
            new apiClass(GET_FIELDS, this, getAppContext()).execute(String.format("%s/api/user_forms.php?action=%s&bizid=%s&formid=%s&formDataId=%s",
                    getSession("talnonorUrl", getAppContext()), "getFieldsList", BizProperty.bizGeneralInfoData.getBiz_id(), form,formDataId), null);
        else
            mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
    }

    /**
     * Parses the server's field array into PTField objects in array order. An entry missing
     * fld_id, fld_type, fld_label or fld_required, or with a combo item lacking value_id or
     * value_label, throws inside the try and is left out, so the result may be shorter than the
     * input. An empty array gives an empty list.
     */
    public static ArrayList<PTField> getFields(JSONArray jArr) {
        ArrayList<PTField> arr = new ArrayList<>();
        for (int i = 0; i < jArr.length(); i++) {
            try {
                JSONObject objJson = (JSONObject) jArr.get(i);
                PTField ptField = new PTField();
                ptField.setRow_id(objJson.getString("fld_id"));
                ptField.setType(objJson.getString("fld_type"));
                ptField.setLabel(objJson.getString("fld_label"));
                // fld_value is optional; without it the field keeps whatever value PTField starts
                // with.
                if(objJson.has("fld_value"))
                    ptField.setValue(objJson.getString("fld_value"));
                // Only the exact string "1" marks a field required; any other value, such as "0"
                // or "true", counts as optional.
                ptField.setRequired(objJson.getString("fld_required").equals("1"));

                // Every parsed field gets a combo list, empty when combo_data is absent, so the
                // combo builder can call size() on it.
                ArrayList<PTComboElement> combo = new ArrayList<>();
                if (objJson.has("combo_data")) {
                    JSONArray comboJson = objJson.getJSONArray("combo_data");
                    for (int c = 0; c < comboJson.length(); c++) {
                        JSONObject objCombo = (JSONObject) comboJson.get(c);
                        PTComboElement comboItem = new PTComboElement();
                        comboItem.setId(objCombo.getString("value_id"));
                        comboItem.setValue(objCombo.getString("value_label"));
                        combo.add(comboItem);
                    }
                }

                ptField.setComboData(combo);
                arr.add(ptField);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    /**
     * Builds a single-line text input for one field. In view mode the stored value is shown, the
     * box is disabled and the required star is left blank; in edit mode the box starts empty. The
     * tags set at the end are how saveForm finds this box and its label again, and with a repeated
     * row id findViewWithTag would return only the first match.
     */
    public View addTextField(PTField field) {
        ViewHolder holder = new ViewHolder();
        View ptView = LayoutInflater.from(activity).inflate(R.layout.customer_textfieldname, null);
        holder.textBox = (EditText) ptView.findViewById(R.id.textBox);
        holder.textLabel = (TextView) ptView.findViewById(R.id.textLabel);
        holder.textReq = (TextView) ptView.findViewById(R.id.textReq);

        if(field.isViewForm())
        {
            holder.textBox.setText(field.getValue());
            holder.textBox.setEnabled(false);
        }
        if (field.isRequired() && !field.isViewForm()) {
            holder.textReq.setText("*");
            holder.textReq.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
        }

        holder.textLabel.setText(field.getLabel());
        holder.textLabel.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));
        holder.textLabel.setTag(String.format("label_%s", field.getRow_id()));

        holder.textBox.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        // Tints the box background with the theme's third colour; saveForm switches this tint to
        // red and back when validating.
        holder.textBox.getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
        holder.textBox.setTag(String.format("field_%s", field.getRow_id()));
        return ptView;
    }

    /**
     * Same as addTextField but inflates the multi-line layout; saveForm handles TEXT and PARAGRAPH
     * fields alike as EditText.
     */
    public View addBigField(PTField field) {
        ViewHolder holder = new ViewHolder();
        View ptView = LayoutInflater.from(activity).inflate(R.layout.customer_bigtext, null);
        holder.textBox = (EditText) ptView.findViewById(R.id.textBox);
        holder.textLabel = (TextView) ptView.findViewById(R.id.textLabel);
        holder.textReq = (TextView) ptView.findViewById(R.id.textReq);

        if(field.isViewForm())
        {
            holder.textBox.setText(field.getValue());
            holder.textBox.setEnabled(false);
        }
        if (field.isRequired() && !field.isViewForm()) {
            holder.textReq.setText("*");
            holder.textReq.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
        }

        holder.textLabel.setText(field.getLabel());
        holder.textLabel.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));
        holder.textLabel.setTag(String.format("label_%s", field.getRow_id()));

        holder.textBox.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        holder.textBox.getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
        holder.textBox.setTag(String.format("field_%s", field.getRow_id()));
        return ptView;
    }

    /**
     * Builds a date box that opens a picker when tapped; the fragment is needed only to reach the
     * fragment manager the picker is shown with.
     */
    public View addDateField(PTField field, final Fragment fragment) {
        ViewHolder holder = new ViewHolder();
        View ptView = LayoutInflater.from(activity).inflate(R.layout.customer_date, null);
        holder.dateBox = (TextView) ptView.findViewById(R.id.dateBox);
        holder.textLabel = (TextView) ptView.findViewById(R.id.textLabel);
        holder.textReq = (TextView) ptView.findViewById(R.id.textReq);

        if(field.isViewForm())
        {
            // An empty value or the all-zero SQL date leaves the box blank; otherwise the stored
            // value is passed to the SQL date formatter as a datetime at midnight.
            if(!field.getValue().isEmpty() && !field.getValue().equals("0000-00-00"))
                holder.dateBox.setText(appHelpers.getFormatedDateSQL(String.format("%s 00:00:00",field.getValue())));
            holder.dateBox.setEnabled(false);
        }

        if (field.isRequired() && !field.isViewForm()) {
            holder.textReq.setText("*");
            holder.textReq.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
        }
        holder.textLabel.setText(field.getLabel());
        holder.textLabel.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));
        holder.textLabel.setTag(String.format("label_%s", field.getRow_id()));

        holder.dateBox.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        holder.dateBox.getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
        holder.dateBox.setTag(String.format("field_%s", field.getRow_id()));
        // On finger up, a box that does not hold focus gets an explicit performClick, which runs
        // the click handler below; returning false keeps the default touch handling.
        holder.dateBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus())
                        view.performClick();
                }
                return false;
            }
        });
        holder.dateBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers the tapped box so onDateSet knows where to write the picked date.
                prevDate = (TextView) v;
                // Starts from the box's own text when it already holds a slash-separated date,
                // else from the date built from the current time in seconds.
                String realDate = (prevDate.getText().toString().contains("/")) ? prevDate.getText().toString() : appHelpers.getDateFromTimestamp(System.currentTimeMillis() / 1000);
                Calendar calendar = Calendar.getInstance();

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // The calendar's current values are used only when realDate is null or empty.
                if (!appHelpers.isNullOrEmpty(realDate)) {
                    String[] separated = realDate.split("/");
                    // Country "1" reads the text as month/day/year and any other country as
                    // day/month/year, matching the order btn_date_Select writes; months are made
                    // zero-based here. For a text of 04/09/Y the picker opens at month index 3,
                    // day 9 in the first case and month index 8, day 4 in the second.
                    if (userData.country.equals("1")) {
                        year = Integer.parseInt(separated[2]);
                        month = Integer.parseInt(separated[0]) - 1;
                        day = Integer.parseInt(separated[1]);
                    } else {
                        year = Integer.parseInt(separated[2]);
                        month = Integer.parseInt(separated[1]) - 1;
                        day = Integer.parseInt(separated[0]);
                    }
                }

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(com.models.formsManager.this, year, month, day, true);
                datePickerDialog.setVibrate(true);

                datePickerDialog.setYearRange(1930, 2028);
                datePickerDialog.show(fragment.getActivity().getSupportFragmentManager(), DATEPICKER_TAG);

            }
        });
        return ptView;
    }

    /**
     * Builds a checkbox whose own text is the label, so unlike the other builders it sets no label
     * tag and saveForm never recolours it. In view mode a stored "1" checks it, any other
     * non-empty value clears it, and an empty value leaves the default state.
     */
    public View addCheckBoxField(PTField field) {
        ViewHolder holder = new ViewHolder();
        View ptView = LayoutInflater.from(activity).inflate(R.layout.customer_checkbox, null);
        holder.checkBox = (CheckBox) ptView.findViewById(R.id.checkBox);

        if(field.isViewForm())
        {
            if(!field.getValue().isEmpty())
            holder.checkBox.setChecked(field.getValue().equals("1"));
            holder.checkBox.setEnabled(false);
        }

        holder.checkBox.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
        holder.checkBox.setText(field.getLabel());
        // setButtonTintList exists only from API 21, so older devices keep the default box colour.
        if (Build.VERSION.SDK_INT >= 21)
            holder.checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3())));
        holder.checkBox.setTag(String.format("field_%s", field.getRow_id()));
        return ptView;
    }

    /**
     * Builds a spinner from the field's combo items, each turned into a map with _id and _value
     * keys; the adapter shows _value and saveForm reads _id back from the selected map.
     */
    public View addComboField(PTField field) {
        ViewHolder holder = new ViewHolder();
        View ptView = LayoutInflater.from(activity).inflate(R.layout.customer_combobox, null);
        holder.spinnerBox = (Spinner) ptView.findViewById(R.id.spinnerBox);
        holder.textLabel = (TextView) ptView.findViewById(R.id.textLabel);
        holder.textReq = (TextView) ptView.findViewById(R.id.textReq);

        if (field.isRequired() && !field.isViewForm()) {
            holder.textReq.setText("*");
            holder.textReq.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
        }
        holder.textLabel.setText(field.getLabel());
        holder.textLabel.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));
        holder.textLabel.setTag(String.format("label_%s", field.getRow_id()));
        ArrayList<HashMap<String, String>> search = new ArrayList<>();

        int pos=0,key=0;
        if (field.getComboData().size() > 0) {
            for (PTComboElement combo : field.getComboData()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("_id", combo.getId());
                map.put("_value", combo.getValue());
                search.add(map);
                // In view mode pos ends at the index of the last item whose id equals the stored
                // value, or stays 0 when none matches; with items a, b, c and a stored value equal
                // to b's id, pos is 1.
                if(field.isViewForm() && !field.getValue().isEmpty())
                {
                    if(field.getValue().equals(combo.getId()))
                        pos=key;
                }
                key++;

            }
        }

        spinnerAdapter adapter = new spinnerAdapter(activity, search, com.talnonor.R.layout.custom_spinner_item_text,
                new String[]{"_value"},
                new int[]{com.talnonor.R.id.text1}, false);

        holder.spinnerBox.setAdapter(adapter);
        holder.spinnerBox.getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_ATOP);
        holder.spinnerBox.setTag(String.format("field_%s", field.getRow_id()));

        // Closes the soft keyboard when the spinner is touched; returning false lets the spinner
        // still open its list.
        holder.spinnerBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Hide the keyboard
                appHelpers.closeKeyboard(activity.getSystemService(Context.INPUT_METHOD_SERVICE), view.getWindowToken());
                return false;
            }
        });
        // Selection is set after the adapter so pos refers to an existing row; the spinner is then
        // disabled so the shown value cannot change.
        if(field.isViewForm())
        {
            if(!field.getValue().isEmpty())
            holder.spinnerBox.setSelection(pos);
            holder.spinnerBox.setEnabled(false);
        }
        return ptView;
    }

    /**
     * Reads every tagged field under view back into formData and into a JSON object keyed by row
     * id with URL-encoded values. Fields whose control is not found are skipped, and types other
     * than the four handled add nothing. A failed required check does not stop the loop, so all
     * missing fields are marked red in one pass and those now filled go back to theme colours.
     */
    public String saveForm(View view, ArrayList<PTField> formData) {
        boolean isOK = true;
        JSONObject obj = new JSONObject();

        for (PTField field : formData) {
            try {
                TextView observer = null;
                View vFocus = view.findViewWithTag(String.format("field_%s", field.getRow_id()));
                observer = (TextView) view.findViewWithTag(String.format("label_%s", field.getRow_id()));

                if (vFocus == null)
                    continue;

                switch (field.getType()) {
                    case "TEXT":
                    case "PARAGRAPH":
                        if (field.isRequired() && isNullOrEmpty(((EditText) vFocus).getText().toString().trim())) {
                            isOK = false;
                            observer.setTextColor(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.red));
                            ((EditText) vFocus).getBackground().setColorFilter(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.red), PorterDuff.Mode.SRC_IN);
                        } else {
                            observer.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));
                            ((EditText) vFocus).getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                        }
                        field.setValue(((EditText) vFocus).getText().toString());
                        obj.put(field.getRow_id(), Uri.encode(field.getValue()));
                        break;


                    case "DATE":

                        // A required date counts as empty when the box shows only whitespace.
                        if ((field.isRequired() && isNullOrEmpty(((TextView) vFocus).getText().toString().trim()))) {
                            isOK = false;
                            observer.setTextColor(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.red));
                            ((TextView) vFocus).getBackground().setColorFilter(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.red), PorterDuff.Mode.SRC_IN);
                        } else {
                            observer.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));
                            ((TextView) vFocus).getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                        }
                        // Only the part before the first space is used, split on slashes and
                        // reordered into year-month-day by the same country rule as the picker:
                        // with a country other than "1", 09/04/Y is saved as Y-04-09, and with "1"
                        // as Y-09-04. An empty box is saved as an empty string.
                        String savingDate = ((TextView) vFocus).getText().toString();
                        if(!savingDate.isEmpty()) {
                            String[] separated = (savingDate.split(" ")[0]).split("/");
                            if (userData.country.equals("1")) {
                                savingDate = String.format("%s-%s-%s", separated[2], separated[0], separated[1]);
                            } else {
                                savingDate = String.format("%s-%s-%s", separated[2], separated[1], separated[0]);
                            }
                        }
                        field.setValue(savingDate);
                        obj.put(field.getRow_id(), Uri.encode(field.getValue()));
                        break;


                    case "COMBO":
                        // A required combo fails only when the selected item's _id is the string
                        // "0"; any other id passes.
                        if ((field.isRequired() && ((HashMap<String, String>) ((Spinner) vFocus).getItemAtPosition(((Spinner) vFocus).getSelectedItemPosition())).get("_id").equals("0"))) {
                            isOK = false;
                            observer.setTextColor(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.red));
                            ((Spinner) vFocus).getBackground().setColorFilter(ContextCompat.getColor(TalnonorApplication.getAppContext(), R.color.red), PorterDuff.Mode.SRC_IN);
                        } else {
                            observer.setTextColor(transColor(BizProperty.themeObject.getBiz_theme_color2()));
                            ((Spinner) vFocus).getBackground().setColorFilter(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                        }
                        field.setValue(((HashMap<String, String>) ((Spinner) vFocus).getItemAtPosition(((Spinner) vFocus).getSelectedItemPosition())).get("_id").toString());
                        obj.put(field.getRow_id(), Uri.encode(field.getValue()));
                        break;

                    case "CHECKBOX":
                        // Checkboxes are never validated and always save "1" or "0".
                        field.setValue(((CheckBox) vFocus).isChecked() ? "1" : "0");
                        obj.put(field.getRow_id(), Uri.encode(field.getValue()));
                        break;
                }
            } catch (Exception e) {
                // leave out the failing field and go on with the others
                e.printStackTrace();
            }
        }
        // Returns "-1" when any required field is empty; a field that cannot be read is left out
        // of the result.
        return (isOK) ? userData.getPostStringJson(obj, true) : "-1";
    }


    /**
     * Writes the picked date into prevDate in the order the click handler parses: month/day/year
     * for country "1", else day/month/year. The zero-based month is raised by one, and month and
     * day are padded to two English digits, so picker month 2, day 5 gives 03/05/Y or 05/03/Y.
     */
    private void btn_date_Select(int year, int month, int day) {
        month = month + 1;
        if (userData.country.equals("1")) prevDate.setText(String.format(Locale.ENGLISH, "%02d", month) + "/" + String.format(Locale.ENGLISH, "%02d", day) + "/" + year);
        else prevDate.setText(String.format(Locale.ENGLISH, "%02d", day) + "/" + String.format(Locale.ENGLISH, "%02d", month) + "/" + year);
    }

    /**
     * Picker callback; btn_date_Select relies on prevDate having been set by the click that opened
     * this picker.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        btn_date_Select(year, monthOfYear, dayOfMonth);
    }

    /**
     * Passes every API reply to the listener unchanged with its request id; no parsing happens
     * here.
     */
    @Override
    public void getJSON(int id, String json) {
        listener.getResponse(id, json);
    }

    /**
     * Receives API replies; the id tells which request a result belongs to, and for the field list
     * the result is the raw JSON string.
     */
    public interface OnTaskComplete {
        void getResponse(int id, Object result);
    }

    /**
     * Local holder for the controls of one inflated layout while a builder fills it; it is not
     * kept afterwards, since the string tags are how controls are found later.
     */
    public static class ViewHolder {
        public EditText textBox;
        TextView dateBox;
        Spinner spinnerBox;
        TextView textLabel;
        TextView textReq;
        CheckBox checkBox;

    }
}
