/*
 * Shows the business address form and refreshes the shared map after the server accepts a save.
 * onCreateView configures the host MyApp screen, requests location permissions if needed, and
 * builds the form with fillForm("address","setAddress",true). Server replies reach getJSON after
 * the base class has handled them. Scrolling toggles the header shade, and onDetach restores the
 * host label and option menu.
 */
package com.lormeDex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.ScrollViewListener;
import com.models.appManager;
import com.talnonor.R;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class AddressFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {


    static int SINGLE_APP_RESULT = 3;
    BizGridAdapter adapter;
    TextView txtCouponNumber;
    TextView txtInstallNumber;
    TextView txtPushNumber;
    TextView dologintxtCouponNumber;




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout goes into the inherited view field before super.onCreateView runs, and that
        // same view is returned at the end.
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // The bundle is kept in the static appManager.savedInstanceState, so it is shared beyond
        // this fragment instance.
        appManager.savedInstanceState = savedInstanceState;
        ((MyApp)getActivity()).setInnerFragmetUI(false,true);
        ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.business_address_line));
        ((MyApp)getActivity()).hideOptionMenu();
        setSpaceHeight();
        ScrollViewExt scrollView = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        scrollView.setScrollViewListener(this);

        // Both permissions are requested if either one is missing. The answer arrives under
        // MyApp.PER_PERMISSIONS_ACCESS_LOCATION, and the form below is filled whatever the user
        // decides.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},MyApp.PER_PERMISSIONS_ACCESS_LOCATION);
        }
        fillForm("address","setAddress",true);
        return view;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).showOptionMenu();

    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // The shade is hidden only when the scroll sits exactly at the top (y == 0). Any offset,
        // even 1, shows it.
        if(y == 0) {
            hideShade();
        }
        else {
            displayShade();
        }
    }
    @Override
    public void getJSON(int whichServer, String data) {
        super.getJSON(whichServer, data);
        JSONObject json = null;
        try {
            json = new JSONObject(data);
            // Only the "address" form reacts here, and only when "response" is the string "1".
            // Other forms and other responses are left to the base class, and malformed JSON is
            // only printed.
            switch (workingOnForm) {
                case "address":
                    if (json.getString("response").equals("1")) {
                        appManager.refreshMap();
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
