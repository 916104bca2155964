/*
 * Shows one row for each page in FacebookManager.pagesArray, with the page picture, name and
 * category, and lets the user pick a page to start app creation from. Picking a row stores the
 * page id and a trial registration type on the shared static FacebookManager.appObject, then opens
 * CreatorFragment with slide animations. The inflater and container saved in onCreateView are
 * reused by fillFbData to inflate the rows, so they must be set before that method runs.
 */
package com.lormeDex;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.FacebookPageData;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.SubCategoryData;
import com.global.FacebookManager;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.DownloadImageTask;
import devTools.appHelpers;

import java.util.ArrayList;

public class FacebookFragment extends extendAdminFragment implements View.OnClickListener {
    BizGridAdapter adapter;
    PTAppData lastSelectedAppData;
    ArrayList<SubCategoryData> categoryObjectsArray;
    LinearLayout containerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in fields because fillFbData inflates each row with them after this method has
        // inflated the main view.
        myInflater = inflater;
        myViewGroup = container;
        view = inflater.inflate(R.layout.admin_preview_fb_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        view.findViewById(R.id.adminBackArrow).setOnClickListener(this);

        // The first two step icons are tinted gray and the third blue, marking the third step as
        // the current one.
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.crumb1), ContextCompat.getColor(getContext(), R.color.market_light_gray_color));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.crumb2), ContextCompat.getColor(getContext(), R.color.market_light_gray_color));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.crumb3), ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        // The category prompt appears and fades in 400 milliseconds after the view is created; the
        // Handler posts to the thread that created it, here the main thread.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                view.findViewById(R.id.whatTypeCategory).setVisibility(View.VISIBLE);
                view.findViewById(R.id.whatTypeCategory).startAnimation(anim);

            }}, 400);

        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into((ImageView)view.findViewById(R.id.adminIcon));
        ((TextView)view.findViewById(R.id.bobileText)).setTypeface(fontAvantGuard);

        containerView = (LinearLayout) view.findViewById(R.id.containerView);

        fillFbData();

        return view;
    }

    private void fillFbData() {
        String link = registerUser;
        for (int i = 0; i < FacebookManager.pagesArray.size(); i++) {
            FacebookPageData data = FacebookManager.pagesArray.get(i);


            View rowView;
            // Inflated without attaching so the row can be filled first; it is added to
            // containerView at the end of the loop body.
            rowView = myInflater.inflate(R.layout.admin_preview_fb_element, myViewGroup, false);

            // The page id fills the %s placeholder of the Graph API picture address, which asks
            // for a 100 by 100 image.
            String urlDisplay = String.format("http://graph.facebook.com/%s/picture?width=100&height=100&type=normal&redirect=0", data.getPageId());

            final ImageView logoImage = rowView.findViewById(R.id.pageImage);
            DownloadImageTask downloadImageTask = new DownloadImageTask(logoImage, true, 20);
            // Each row's picture downloads in its own background task into that row's ImageView,
            // so rows appear before their pictures load.
            downloadImageTask.execute(new String[]{urlDisplay});

            ((TextView)rowView.findViewById(R.id.pageNameText)).setText(data.getPageName());
            ((TextView)rowView.findViewById(R.id.categoryNameText)).setText(String.format("%s: %s", getResources().getString(R.string.category), data.getCategory()));
            TextView gradButton = rowView.findViewById(R.id.gradButton);
            // The click handler reads the page back from this tag rather than from the loop
            // variable.
            gradButton.setTag(data);



            gradButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FacebookPageData fbdata = (FacebookPageData) v.getTag();
                    // These values are written to the static appObject before CreatorFragment is
                    // opened below.
                    FacebookManager.appObject.setPageId(fbdata.getPageId());
                    FacebookManager.appObject.setRegType("trial");

                    appHelpers.analyticsEvent("convert_facebook", "N/A", "User", "Click");
                    ((AdminPreview)getActivity()).openFragment("CreatorFragment", true, R.anim.slide_in_left_animation, R.anim.slide_out_right_animation, R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);
                }
            });


            containerView.addView(rowView);
        }

        // Any exception while closing the progress indicator is ignored, so the method still
        // returns normally after adding the rows.
        try {
            ((AdminPreview)getActivity()).closePB();
        } catch (Exception e) {
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        // The back arrow returns to the previous fragment on the back stack.
        if (v.getId() == R.id.adminBackArrow) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

    }
}
