/*
 * Edits one app module's name and icon. onCreateView builds a PTBizModData from the "element_data"
 * argument, shows its name, builds the "moduleDetails" form and loads the default icon. It also
 * wires a restore button that resets the icon. onClick sets a flag field from the icon value
 * before the base class handles the click. On a successful save, getJSON copies the edited values
 * into the module held by MyApp's appData and navigates back.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTField;
import com.global.ScrollViewListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.models.appManager;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class AppPageFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {


    static int SINGLE_APP_RESULT = 3;
    BizGridAdapter adapter;
    TextView txtCouponNumber;
    TextView txtInstallNumber;
    TextView txtPushNumber;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments must contain "element_data" as a JSON string. The resulting modElement is
        // read throughout this fragment.
        modElement = (new Gson()).fromJson(bundle.getString("element_data"), new TypeToken<PTBizModData>(){}.getType());
        ((MyApp)getActivity()).setInnerFragmetUI(false,true);
        ((MyApp)getActivity()).showFinalLabel(modElement.getBiz_mod_name());
        ((MyApp)getActivity()).hideOptionMenu();
        setSpaceHeight();
        ScrollViewExt scrollView = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        scrollView.setScrollViewListener(this);
        fillForm("moduleDetails","setModuleDetails",true, modElement);
        final ImageView icon = (ImageView) view.findViewWithTag("mod_icon");
        // The server image is loaded only when the current picture contains "mod". The URL is
        // storageUrl + "/images/mobile_modules/mod" + id + ".png", so id 12 loads ".../mod12.png".
        if(modElement.getBiz_mod_pic().contains("mod")) {
            Picasso.with(getContext()).load(String.format("%s/images/mobile_modules/mod%s.png",
                    appHelpers.getSession("storageUrl", getContext()),
                    modElement.getBiz_mod_id())).into(icon);
        }
        ImageView restoreImage = (ImageView) view.findViewById(R.id.restoreImage);
        restoreImage.setVisibility(View.VISIBLE);
        restoreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Picasso.with(getContext()).load(String.format("%s/images/mobile_modules/mod%s.png",
                        appHelpers.getSession("storageUrl", getContext()),
                        modElement.getBiz_mod_id())).into(icon);
                // Field index 2 is the icon field. Writing the default URL there means the next
                // onClick finds "mod" and sets index 4 to "1".
                appManager.masterFieldsArray.get(2).setValue(String.format("%s/images/mobile_modules/mod%s.png",
                        appHelpers.getSession("storageUrl", getContext()),
                        modElement.getBiz_mod_id()));
            }
        });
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
        // The flag in field 4 follows the icon value: a value containing "mod" gives "1", anything
        // else gives "0". It is set before super.onClick so the value is already in place when the
        // base click handling runs.
        if(appManager.masterFieldsArray.get(2).getValue().contains("mod")) {
            appManager.masterFieldsArray.get(4).setValue("1");
        } else {
            appManager.masterFieldsArray.get(4).setValue("0");
        }
        super.onClick(v);
    }
    @Override
    public void getJSON(int whichServer, String data) {
        super.getJSON(whichServer, data);
        JSONObject json = null;

        if(whichServer == SERVER_SAVE_RESPONSE) {
            // The reply can arrive after the fragment has detached, and then there is no MyApp to
            // update.
            if(getActivity() == null) {
                return;
            }
            try {
                json = new JSONObject(data);
                if(json.getString("code").equals("1")) {
                    // The cached module is changed in place. The icon value comes from the reply's
                    // "mod_pic", not from the form field.
                    PTBizModData dataToUpdate = ((MyApp)getActivity()).appData.getModuleById(modElement.getBiz_mod_id());
                    for(PTField pt : appManager.masterFieldsArray) {
                        switch(pt.getServerName()) {
                            case "mod_name":
                                dataToUpdate.setBiz_mod_name(pt.getValue());
                                break;
                            case "mod_mobile_name":
                                dataToUpdate.setBiz_mod_mobile_name(pt.getValue());
                                break;
                            case "mod_icon":
                                dataToUpdate.setBiz_mod_pic(json.getString("mod_pic"));
                                break;
                        }
                    }
                    ((MyApp)getActivity()).globalGoBack();
                    // The snackbar uses this fragment's view, after globalGoBack has been called.
                    appHelpers.showSnackBar(view,getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // Same shade rule as the address form: hidden only when y is exactly 0.
        if(y == 0) {
            hideShade();
        }
        else {
            displayShade();
        }
    }
}
