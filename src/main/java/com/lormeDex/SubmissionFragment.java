/*
 * Shows the admin submission form screen: it sets the title, asks for camera permissions, fills
 * the form for the "storeListing" section and toggles the header shade as the page scrolls.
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

public class SubmissionFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {

    TextView txtCouponNumber;
    TextView txtPushNumber;
    TextView txtInstallNumber;
    BizGridAdapter adapter;

    static int SINGLE_APP_RESULT = 3;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.admin_preview_submission_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.submission_form));
        setSpaceHeight();
        ScrollViewExt scrollView = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        scrollView.setScrollViewListener(this);
        requestCameraPermissions();
        // Loads the form through the inherited fillForm, using the "storeListing" and
        // "setStoreListing" keys.
        fillForm("storeListing", "setStoreListing");
        return this.view;
    }

    /**
     * Hides the title label before the base class detaches.
     */
    @Override
    public void onDetach() {
        ((MyApp) getActivity()).hideFinalLabel();
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();


    }

    /**
     * y is the new vertical scroll position, so the shade is hidden only when the scroll view is
     * at the top.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {

        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        if (y == 0) {
            hideShade();
        } else {
            displayShade();
        }
    }
}
