// Stand-in for phonefield's PhoneEditText (phonefield is not served by a registry): a country Spinner (child 0) and a number EditText (child 1), checked by libphonenumber.
package com.lamudi.phonefield;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Offers only setDefaultCountry and isValid; the library's PhoneField also has methods such as
 * getPhoneNumber and setPhoneNumber, which this stub lacks.
 */
public class PhoneEditText extends LinearLayout {

    private static List<Country> countries;

    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private final Spinner spinner;
    private final EditText editText;
    private Country country;

    public PhoneEditText(Context context) {
        this(context, null);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        spinner = new Spinner(context);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(spinner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        spinner.setAdapter(new ArrayAdapter<Country>(context, android.R.layout.simple_spinner_item, countries()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return label(super.getView(position, convertView, parent), getItem(position), false);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return label(super.getDropDownView(position, convertView, parent), getItem(position), true);
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                country = (Country) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Rows show an emoji flag built from the two letters of the region code, where the library
     * draws flag images.
     */
    private static View label(View view, Country item, boolean withName) {
        String flag = new String(Character.toChars(0x1F1E6 + item.getCode().charAt(0) - 'a'))
                + new String(Character.toChars(0x1F1E6 + item.getCode().charAt(1) - 'a'));
        ((TextView) view).setText(withName ? String.format(Locale.US, "%s %s +%d", flag, item.getName(), item.getDialCode())
                : String.format(Locale.US, "%s +%d", flag, item.getDialCode()));
        return view;
    }

    /** Every region libphonenumber knows, by name. */
    private static synchronized List<Country> countries() {
        // The list comes from libphonenumber's supported regions rather than the library's own
        // country list, so its names and order follow the device locale.
        if (countries == null) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            List<Country> list = new ArrayList<>();
            for (String region : util.getSupportedRegions()) {
                if (region.length() == 2) {
                    list.add(new Country(region.toLowerCase(Locale.US), new Locale("", region).getDisplayCountry(),
                            util.getCountryCodeForRegion(region)));
                }
            }
            Collections.sort(list, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            countries = Collections.unmodifiableList(list);
        }
        return countries;
    }

    /** Selects the country with that region code, in any case; an unknown code changes nothing. */
    public void setDefaultCountry(String countryCode) {
        List<Country> list = countries();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCode().equalsIgnoreCase(countryCode)) {
                country = list.get(i);
                // As on a phone, selecting the row already selected tells no listener.
                if (spinner.getSelectedItemPosition() != i) spinner.setSelection(i);
                return;
            }
        }
    }

    /** True when the typed number is a valid number of the selected country, or a valid one in + form. */
    public boolean isValid() {
        Country selected = country != null ? country : (Country) spinner.getSelectedItem();
        String region = selected != null ? selected.getCode().toUpperCase(Locale.US) : "";
        try {
            return phoneUtil.isValidNumber(phoneUtil.parseAndKeepRawInput(editText.getText().toString(), region));
        } catch (NumberParseException e) {
            return false;
        }
    }
}
