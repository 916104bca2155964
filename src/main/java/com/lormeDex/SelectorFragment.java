/*
 * Runs the step that offers to import the business from a Facebook page or to skip that import.
 * After 400 ms a category prompt fades in, and the end of that fade fades in the Facebook section.
 * The Facebook button registers a completion handler with FacebookManager and then starts the
 * login. The result routes by page count: an error with no pages, "CreatorFragment" with one page,
 * and "FacebookFragment" with several. The save button skips straight to "CreatorFragment". Server
 * error messages sent to the fragment's handler are shown as a toast.
 */
package com.lormeDex;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.biz.dataManagement.FacebookPageData;
import com.biz.dataManagement.PTAppData;
import com.global.FacebookManager;
import com.global.OnResultListener;
import com.talnonor.R;
import com.squareup.picasso.Picasso;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.SwipeDetector;
import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class SelectorFragment extends extendAdminFragment implements View.OnClickListener {

    static int SINGLE_APP_RESULT = 3;

    BizGridAdapter adapter;
    EditText appName;
    PTAppData appData;
    String adminExist;
    EditText websiteURL;
    RelativeLayout fbWrapper;

    private ViewFlipper viewFlipper;

    private float lastX;
    SwipeDetector tourSwipper;

    /**
     * Created with the fragment. It holds only a weak reference, so a pending message does not
     * keep the fragment alive.
     */
    private mainHandler handler = new mainHandler(this);

    public SelectorFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_preview_selector_fragment, container, false);
        super.onCreateView(inflater,container,savedInstanceState);


        SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance(getActivity());

        view.findViewById(R.id.adminBackArrow).setOnClickListener(this);
        view.findViewById(R.id.adminGrabFBButton).setOnClickListener(this);
        view.findViewById(R.id.btn_save_form).setOnClickListener(this);

        view.findViewById(R.id.btn_save_form).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        //Colors for the icon crumb
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.adminBackArrow), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

        fbWrapper = (RelativeLayout) view.findViewById(R.id.fbWrapper);
        // Only the third crumb gets the dark blue also used for the back arrow, and the first two
        // are gray.
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.crumb1), ContextCompat.getColor(getContext(), R.color.market_light_gray_color));
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.crumb2), ContextCompat.getColor(getContext(), R.color.market_light_gray_color));
        appHelpers.changePngColor((ImageView) view.findViewById(R.id.crumb3), ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        final Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
            // Runs 400 ms later on the main thread, using the inherited view field set above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    view.findViewById(R.id.whatTypeCategory).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.whatTypeCategory).startAnimation(a);


                }
            },400);



        a.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // A fresh instance without a listener. Restarting the outer animation would
                // trigger this callback again and loop.
                final Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                fbWrapper.setVisibility(View.VISIBLE);
                fbWrapper.startAnimation(a);
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });

        Picasso.with(getContext())
                .load("file:///android_asset/graphics/admin_icon.png")
                .into(((ImageView)view.findViewById(R.id.adminIcon)));

        ((TextView)view.findViewById(R.id.bobileText)).setTypeface(fontAvantGuard);


        return view;

    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onClick(View item) {

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard on every click before any branch runs. HIDE_NOT_ALWAYS leaves it open
        // only if it was shown forcibly.
        imm.hideSoftInputFromWindow(item.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if (item.getId() == R.id.adminBackArrow) {
            // Always pops. Unlike the name step, there is no fallback that finishes the activity
            // when the back stack is short.
            getActivity().getSupportFragmentManager().popBackStack();
        }

        if (item.getId() == R.id.adminGrabFBButton) {

            registerType = "trial";

            //Login to Facebook and perform on success function to get Facebook data
            FacebookManager.setCompletionHandler(new OnResultListener() {
                @Override
                public void handle(boolean success) {

                    if (success) {

                        // The count is read from FacebookManager's shared pagesArray as it stands
                        // when the login completes.
                        if (FacebookManager.pagesArray.size() == 0) {
                            //Error no pages
                            appHelpers.mess(getActivity(),  (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_fb_pages),"error", false);
                        } else if (FacebookManager.pagesArray.size() == 1) {

                            FacebookPageData pageData = FacebookManager.pagesArray.get(0);
                            // With exactly one page it is picked without asking, and its id is
                            // written into the shared FacebookManager.appObject before the next
                            // fragment opens.
                            FacebookManager.appObject.setPageId(pageData.getPageId());
                            appHelpers.analyticsEvent("convert_facebook", "N/A", "User", "Click");

                            ((AdminPreview)getActivity()).openFragment("CreatorFragment", true, R.anim.slide_in_left_animation, R.anim.slide_out_right_animation, R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);

                        } else {
                            //Open a select page fragment
                            ((AdminPreview)getActivity()).openFragment("FacebookFragment", true, R.anim.slide_in_left_animation, R.anim.slide_out_right_animation, R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);
                        }

                    } else {
                        //Log out and alert that the wrong user is in use
                        ((AdminPreview)getActivity()).logoutFromFB();
                        // The failure path logs out first, so the next tap starts a fresh login.
                        showAlert(getResources().getString(R.string.facebook_wrong_user));

                    }

                }
            });

            FacebookManager.loginToFacebook(getActivity(), true);

        }

        if (item.getId() == R.id.btn_save_form) {

            savedLocal = true;
            // Both entry paths set registerType to "trial". Only this skip path also sets
            // savedLocal.
            registerType = "trial";

            //Analytic Event
            //----------------
            appHelpers.analyticsEvent("skip_convert", "N/A", "User", "Click");

            ((AdminPreview)getActivity()).openFragment("CreatorFragment", true, R.anim.slide_in_left_animation, R.anim.slide_out_right_animation, R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);


        }

        // The parent's click handling runs after these branches for every click.
        super.onClick(item);


    }


    @Override
    public void onResume() {
        super.onResume();
        appHelpers.displayIntercome(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        appHelpers.hideIntercome(view);
    }


    /**
     * Declared static so it holds no hidden reference to the fragment. The WeakReference below is
     * its only link to it.
     */
    private static class mainHandler extends Handler {

        //WeakReference to the outer class's instance.
        private final WeakReference<SelectorFragment> myClassWeakReference;

        public mainHandler(SelectorFragment instance) {
            myClassWeakReference = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {

            // The reference is null once the fragment has been collected, and the message is then
            // dropped without calling super.
            SelectorFragment myClass = myClassWeakReference.get();

            if (myClass != null) {

                // SERVER_ERROR and apiError come from the parent class. Messages with any other
                // what value reach only super.handleMessage.
                if (msg.what == SERVER_ERROR) {
                    ((AdminPreview) myClass.getActivity()).closePB();
                    appHelpers.mess(myClass.getActivity(),  (ViewGroup)myClass.getActivity().findViewById(R.id.custom_toast_layout_id), myClass.apiError,"error");

                }

                super.handleMessage(msg);

            }


        }
    }


}
