/*
 * Shows the admin form for one loyalty card and closes the screen once the server accepts the
 * save. onCreateView inflates the form, reads the card from the arguments, sets up the host
 * activity's toolbar and title label, and hands the card to fillForm with the form and save action
 * names. getJSON reacts to the server's reply to that save, and onScrollChanged toggles the header
 * shade by scroll position. The host activity is cast to MyApp throughout, so the fragment only
 * works inside that activity.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.PTLoyaltyObject;
import com.global.ScrollViewListener;
import com.talnonor.R;

import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

/**
 * Form fragment to add (card id "0") or edit one loyalty card. The card comes from the
 * "reward_data" argument and is saved with saveLoyaltyStamps.
 */
public class RewardFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {
    PTLoyaltyObject reward;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into the inherited view field before the base onCreateView is
        // called, so that field is already set during that call.
        this.view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle b = getArguments();
        // getArguments is read without a null check, so the fragment must be created with
        // arguments holding reward_data and title.
        this.reward = (PTLoyaltyObject) b.getSerializable("reward_data");

        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(b.getString("title"));
        setSpaceHeight();
        ((MyApp)getActivity()).mAdd.setVisible(false);
        ((ScrollViewExt) view.findViewById(R.id.mainScroll)).setScrollViewListener(this);

        ((MyApp)getActivity()).formeSaved = false;
        fillForm("loyaltyDetails", "saveLoyaltyStamps", true, this.reward);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void getJSON(int responseCode, String response) {
        super.getJSON(responseCode, response);

        // The base marks the list for reload; the card screen closes once the server accepts it.
        if (responseCode == SERVER_SAVE_RESPONSE && getActivity() != null) {
            try {
                JSONObject json = new JSONObject(response);
                // Only a code of "1" counts as accepted; any other value takes the error branch.
                if (json.getString("code").equals("1")) {
                    ((MyApp)getActivity()).globalGoBack();
                    appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
                } else {
                    // The server's message is looked up as a string resource name; getIdentifier
                    // returns 0 when no resource matches, and then the generic communication error
                    // is shown instead.
                    int messageInt = getActivity().getResources().getIdentifier(json.getString("message"), "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                            messageInt > 0 ? getResources().getString(messageInt) : getResources().getString(R.string.comunication_error), "error", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));

        // At the very top (y of 0) the shade is hidden, and any scrolled offset shows it.
        if (y == 0) {
            hideShade();
        } else {
            displayShade();
        }
    }
}
