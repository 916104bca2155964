/*
 * Runs the step where the user types a name for the app. After a 400 ms delay, the same background
 * asset is loaded into both the activity's fragment container and this layout's background image,
 * and that image is then hidden. A prompt fades in, and when its fade ends the name field fades
 * in. The save button checks the trimmed name, stores it in the inherited registerAppName, and
 * asks the AdminPreview activity to open "CategoryFragment". The back arrow and doBack both make
 * the background image visible again.
 */
package com.lormeDex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.global.OnBackPressedListener;
import com.talnonor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import devTools.appHelpers;

public class RegisterNameFragment extends extendAdminFragment implements View.OnClickListener, OnBackPressedListener {

    static int SINGLE_APP_RESULT = 3;

    BizGridAdapter adapter;
    EditText appName;
    PTAppData appData;

    public RegisterNameFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inherited view field is set before super.onCreateView runs. The super call's return
        // value is discarded, and this method returns the layout inflated here.
        view = inflater.inflate(R.layout.admin_preview_reg_name_fragment, container, false);
        super.onCreateView(inflater,container,savedInstanceState);

        // The prompt fades in with this one instance. The listener attached to it further down
        // fires when the fade ends, and it is attached before the 400 ms delay elapses.
        final Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);

            // Runs 400 ms after creation on the main thread, unless the fragment is detached by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips all the work if the fragment has left its activity during the delay,
                    // because findViewById and Picasso.with both need the activity.
                    if (getActivity() == null) {
                        return;
                    }
                    RelativeLayout back = (RelativeLayout) getActivity().findViewById(R.id.fragmentContainer);
                    // Picasso keeps only a weak reference to a Target, so the setTag call below
                    // stores it on the view to keep it alive until the bitmap arrives.
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Sets the loaded bitmap as the background of the whole fragment
                            // container, not just of this fragment's layout.
                            back.setBackground(new BitmapDrawable(back.getResources(), bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    Picasso.with(getActivity()).load("file:///android_asset/graphics/creator_background.png").into(target);
                    back.setTag(target);


                    final ImageView regBackgroundImage = (ImageView) view.findViewById(R.id.regBackgroundImage);
                    // Like the container's target, this one is kept alive through setTag on the
                    // image view.
                    Target regBackgroundTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            regBackgroundImage.setBackground(new BitmapDrawable(regBackgroundImage.getResources(), bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    Picasso.with(getActivity()).load("file:///android_asset/graphics/creator_background.png").into(regBackgroundTarget);
                    regBackgroundImage.setTag(regBackgroundTarget);
                    // The image is hidden right after its load is requested, so the bitmap stays
                    // out of sight until showBackgroundImage makes it visible.
                    view.findViewById(R.id.regBackgroundImage).setVisibility(View.GONE);
                    view.findViewById(R.id.pleaseFillName).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.pleaseFillName).startAnimation(a);

                }
            },400);



        appName = (EditText)view.findViewById(R.id.appName);

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // A fresh instance is used because it has no listener; restarting the outer
                // animation would fire this onAnimationEnd again and loop.
                final Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                appName.setVisibility(View.VISIBLE);
                appName.startAnimation(a);
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });

        Picasso.with(getContext())
                .load("file:///android_asset/graphics/admin_icon.png")
                .into(((ImageView)view.findViewById(R.id.adminIcon)));

        ((TextView)view.findViewById(R.id.bobileText)).setTypeface(fontAvantGuard);

        view.findViewById(R.id.adminBackArrow).setOnClickListener(this);
        view.findViewById(R.id.btn_save_form).setOnClickListener(this);

        // The save button's background is set from code to the same dark blue used for the
        // breadcrumb and back arrow tints below.
        view.findViewById(R.id.btn_save_form).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        //Colors for the icon crumb
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.bradCrumb1), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.adminBackArrow), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        // This is the same regBackgroundImage view the delayed task later fills and hides.
        ImageView regBackgroundImage = (ImageView) view.findViewById(R.id.regBackgroundImage);
        int statusBarHeight = appHelpers.getStatusBarHeight(getActivity());
        // Moves the image up by the status bar height. For example, a Y of 0 with a 63 px bar ends
        // at -63.
        regBackgroundImage.setY( regBackgroundImage.getY()-statusBarHeight );
        return view;

    }

    private void showBackgroundImage(){

        // Reverses the GONE set in the delayed task. It is used before leaving this step, by the
        // back arrow and by doBack.
        view.findViewById(R.id.regBackgroundImage).setVisibility(View.VISIBLE);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View item) {

        if (item.getId() == R.id.adminBackArrow) {
            // With more than one back stack entry, it returns to the previous step. With one entry
            // or none, it closes the whole activity instead.
            if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>1) {
                showBackgroundImage();
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        }
        if (item.getId() == R.id.btn_save_form) {

            // The inherited savedLocal flag is set on every save tap, even when the name turns out
            // to be empty.
            savedLocal = true;
            // The name is trimmed first, so a name of only spaces counts as empty and gets the
            // required-fields error.
            if(appHelpers.isNullOrEmpty(appName.getText().toString().trim())){

                appHelpers.mess(getActivity(),  (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.all_fields_reqwired),"error");

            } else {

                // The trimmed name goes into the inherited registerAppName only after it passes
                // the check, so an empty name never replaces an earlier value.
                registerAppName = appName.getText().toString().trim();
                appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), view.getWindowToken()); //hide the keyboard

                //Analytic Event
                //----------------
                appHelpers.analyticsEvent("appe_name_next", "N/A", "User", "Click");


                ((AdminPreview)getActivity()).openFragment("CategoryFragment", true, R.anim.slide_in_left_animation, R.anim.slide_out_right_animation, R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);

            }

        }

        // The parent's click handling runs after these checks for every click, whichever view was
        // tapped.
        super.onClick(item);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown while the fragment is resumed, and hidden again in onPause.
        appHelpers.displayIntercome(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        appHelpers.hideIntercome(view);
    }

    /**
     * Called through OnBackPressedListener. It only restores the background image and leaves
     * navigation to the caller.
     */
    @Override
    public void doBack(){

        showBackgroundImage();

    }
}
