/*
 * Shows a full-screen end-of-trial page with the app's icon and name, and a button that logs an
 * analytics event and opens PlansFragment. The toolbar and floating action button are hidden in
 * onCreate and again on each onResume, because onPause shows the toolbar again when another screen
 * covers this one.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import ui.objects.RoundedCornersTransform;

public class EndTrialFragment extends extendAdminFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Hidden before the base onCreate runs, so the chrome is already gone when the view is
        // built.
        getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        getActivity().findViewById(R.id.fab).setVisibility(View.GONE);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_end_trial, container, false);
        // Set before super.onCreateView so the flag already holds true during that call.
        preventTrialBanner = true;
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp)getActivity()).setOuterFragmetUI();

        Picasso.with(getContext())
                .load(((MyApp)getActivity()).appData.getIconImageName())
                .transform(new RoundedCornersTransform(0.25f))
                .into((ImageView)view.findViewById(R.id.appIcon));

        ((TextView) view.findViewById(R.id.appName)).setText(((MyApp)getActivity()).appData.getName());

        // The main image is read from the app's bundled assets rather than from the network.
        Picasso.with(getContext()).load("file:///android_asset/graphics/trial_img.png").into((ImageView)view.findViewById(R.id.mainImage));
        view.findViewById(R.id.choosePlan).setOnClickListener(this);

        return view;
    }

    @Override
    public void onPause() {
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        ((MyApp)getActivity()).hideOptionMenu();

        super.onPause();
    }

    @Override
    public void onResume() {
        getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        getActivity().findViewById(R.id.fab).setVisibility(View.GONE);

        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The base class handles the click first; only the choosePlan button adds the analytics event
     * and the move to PlansFragment.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.choosePlan) {
            appHelpers.analyticsEvent("activate_account", ((MyApp) getActivity()).appData.getAppId(), "User", "End Trial");
            ((MyApp)getActivity()).openFragment("PlansFragment", false);
        }
    }

}
