/*
 * Shows the brand editing form among the admin screens. The form is filled through the base
 * class's fillForm with the brand and setBrand keys, and the header shade is shown or hidden as
 * the form scrolls.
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

public class BrandFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {

    TextView txtInstallNumber, txtPushNumber, txtCouponNumber;
    static int SINGLE_APP_RESULT = 3;
    BizGridAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.admin_preview_form_fragment, parent, false);
        super.onCreateView(inflater, parent, savedInstanceState);
        ((MyApp) getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.edit_brand));
        setSpaceHeight();
        ((ScrollViewExt) view.findViewById(R.id.mainScroll)).setScrollViewListener(this);
        fillForm("brand", "setBrand",true);
        return view;
    }

    @Override
    public void onDetach() {
        // Leaving this screen restores the option menu hidden in onCreateView and removes the
        // edit_brand label.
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
        // Logs each scroll position; at y 0 the form is at the top and the shade is hidden,
        // otherwise it is shown.
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s",x,y,oldx, oldy));

        if (y == 0)
            hideShade();
        else
            displayShade();
    }

}
