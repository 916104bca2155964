/*
 * Shows the contact-details admin form. onCreateView sets the activity title, hides the option
 * menu and asks the base class to build the form through fillForm with the names "contactInfo" and
 * "setContactDetails". onDetach restores the label and the menu. Scroll events from the
 * ScrollViewExt show or hide the top shade.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.ScrollViewListener;
import com.talnonor.R;

import ui.objects.ScrollViewExt;

public class ContactInfoFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener{

    BizGridAdapter adapter;
    static int SINGLE_APP_RESULT = 3;

    TextView txtPushNumber, txtCouponNumber, txtInstallNumber;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);


        ((MyApp)getActivity()).setInnerFragmetUI(false,true);
        ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.contact_info));
        ((MyApp)getActivity()).hideOptionMenu();

        setSpaceHeight();


        ((ScrollViewExt) view.findViewById(R.id.mainScroll)).setScrollViewListener(this);





        // The two names pick the form that is loaded and the call that saves it; both are handled
        // by the base class.
        fillForm("contactInfo", "setContactDetails",true);


        return view;
    }


    @Override
    public void onDetach() {
        // Reverses what onCreateView changed on the activity, so the next screen gets its label
        // and option menu back.
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).showOptionMenu();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int l, int t, int oldl, int oldt) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", l, t, oldl, oldt));

        // t is the vertical scroll offset, so 0 means the form is at its top and the shade is
        // hidden; any other offset shows it.
        if(t == 0) {
            hideShade();
        }else{
            displayShade();
        }

    }


}
