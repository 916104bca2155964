/*
 * Shows the working-hours admin form. onCreateView sets the activity's title and menus and hands
 * loading to fillForm in the parent with the "workingHours" and "setWorkHours" keys, and onDetach
 * restores the activity UI. As the form scrolls, a shade is shown whenever it is not at the top.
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

public class WorkingHoursFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener   {
    static int SINGLE_APP_RESULT=3;
    TextView txtInstallNumber;
    TextView txtPushNumber;
    TextView txtCouponNumber;
    BizGridAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.working_hours_line));
        ((MyApp) getActivity()).hideOptionMenu();
        setSpaceHeight();
        ((ScrollViewExt) view.findViewById(R.id.mainScroll)).setScrollViewListener(this);
        // Called after the scroll listener is registered, so scroll changes during or after form
        // filling reach onScrollChanged.
        fillForm("workingHours", "setWorkHours", true);


        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // Only vertical position matters: a y of 0 means the form is at its top, so the shade is
        // hidden.
        if(y==0){
            hideShade();
        }else{
            displayShade();
        }
    }
}
