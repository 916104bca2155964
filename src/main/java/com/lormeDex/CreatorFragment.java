/*
 * Shows a five-step progress screen for 50 seconds while a background thread creates the app on
 * the server from the registration fields, and opens the finish screen once both are done. The
 * countdown timer moves the progress bar and switches step text, icon and dot highlight through
 * changeStep and clearPager. The worker thread reports back only through mainHandler, so the flags
 * progressFinished and appCreated are both set on the main looper. Whichever of the timer or the
 * server call ends second opens FinishFragment. A server or parsing error cancels the timer and
 * shows a message.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.global.FacebookManager;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.appApi;
import devTools.appHelpers;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CreatorFragment  extends extendAdminFragment implements View.OnClickListener {

    private LinearLayout stepsWrapper;
    private TextView stepNumber,stepHeader,stepDescription;
    private ImageView stepIcon;
    private ProgressBar creatorProgressBar;
    private TextView percentage;
    /**
     * Holds the fragment only weakly, so a message still queued after the fragment is gone neither
     * keeps it in memory nor touches a destroyed activity; the null checks drop such messages.
     */
    private static class mainHandler extends Handler
    {
        private final WeakReference<CreatorFragment> myClassWeakReference;

        public mainHandler(CreatorFragment reference)
        {
            myClassWeakReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {

            CreatorFragment outerClass = myClassWeakReference.get();
            if (outerClass != null && outerClass.getActivity() != null)
            {
                // On error the back button is released again, the timer is stopped so the finish
                // screen never opens, the progress dialog is closed, and the apiError text set by
                // the worker thread is shown.
                if(msg.what==SERVER_ERROR)
                {
                    ((AdminPreview) outerClass.getActivity()).preventBack = false;
                    outerClass.timer.cancel();
                    ((AdminPreview) outerClass.getActivity()).closePB();
                    appHelpers.mess(outerClass.getActivity(),(ViewGroup) outerClass.getActivity().findViewById(R.id.custom_toast_layout_id),outerClass.apiError,"error",false);
                }
                super.handleMessage(msg);
            }
        }
    }
    /**
     * Built during field setup, so it uses the looper of the thread that creates the fragment; the
     * worker thread's posts and messages run there.
     */
    private mainHandler mainHandler = new mainHandler(this);
    BizGridAdapter adapter;
    /**
     * Written by the worker thread with the create_app response.
     */
    JSONObject responseData;

    private CountDownTimer timer;
    /**
     * Counts finished 20 percent marks; a tick at prog 0 makes it 1, matching the step 1 content
     * set in onCreateView, and each later mark raises it toward 5.
     */
    private int step=0;
    /**
     * Both flags must be true before the finish screen opens; each completion path checks the
     * other flag.
     */
    private boolean progressFinished=false,appCreated=false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_creator_fragment, container,false);
        super.onCreateView(inflater, container, savedInstanceState);
        ((AdminPreview)getActivity()).preventBack=true;

        stepNumber=(TextView)view.findViewById(R.id.stepNumber);
        stepHeader=(TextView)view.findViewById(R.id.stepHeader);
        stepDescription=(TextView)view.findViewById(R.id.stepDescription);
        stepIcon=(ImageView)view.findViewById(R.id.stepIcon);
        stepsWrapper=(LinearLayout)view.findViewById(R.id.stepsWrapper);

        final Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        Handler handler = new Handler();
        // The steps block is made visible and faded in 400 ms after the view is built.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stepsWrapper.setVisibility(View.VISIBLE);
                stepsWrapper.startAnimation(fadeInAnimation);
            }
        }, 400);

        Picasso.with(getContext()).load("file:///android_asset/graphics/step1.png").into(stepIcon);

        // Greys all five dots, then marks dot 1 as the current step.
        clearPager();
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.dot1), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into((ImageView)view.findViewById(R.id.adminIcon));
        ( (TextView)view.findViewById(R.id.bobileText)).setTypeface(fontAvantGuard);

        creatorProgressBar=(ProgressBar)view.findViewById(R.id.creatorProgressBar);
        percentage=(TextView)view.findViewById(R.id.percentage);

        /*
        Duration of the progress countdown in seconds; a new step is shown every 20 percent.
         */
        final int seconds=50;
        creatorProgressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.adminBlueDark),PorterDuff.Mode.SRC_IN);
        // Ticks every 500 ms over 50000 ms, so one tick is one percent. Example: 20000 ms
        // remaining gives (50000 - 20000) / 500 = 60.
        timer = new CountDownTimer(seconds*1000, 500) {
            public void onTick(long millisUntilFinished) {
                int prog=(int)((seconds*1000-millisUntilFinished)/500);
                creatorProgressBar.setProgress(prog);
                percentage.setText(String.format("%s%%",prog));
                // seconds/2.5 is 20.0, so a new step starts at prog 20, 40, 60 and 80; only step 2
                // and above animate a change.
                if(prog%(seconds/2.5)==0) {
                    step++;
                    if(step>1) changeStep();
                }
            }

            public void onFinish() {
                creatorProgressBar.setProgress(100);
                percentage.setText(String.format("%s%%",100));
                progressFinished=true;
                // If the server has not answered yet, a progress dialog is shown; the worker's
                // posted runnable closes it and opens the finish screen.
                if(!appCreated) ((AdminPreview) getActivity()).showPB("");
                else openFinishFragment();
            }
        }.start();

       /*
       Create app.
        */
        FacebookManager.appObject.setEmailString(registerUser);
        FacebookManager.appObject.setPasswordString(registerPass);
        FacebookManager.appObject.setRegType(registerType);
        FacebookManager.appObject.setSubcategoryId(registerCategory);
        FacebookManager.appObject.setAppName(registerAppName);
        FacebookManager.appObject.setWebsiteUrl(registerWebsite);
        FacebookManager.appObject.setSource(registerSource);
        FacebookManager.appObject.setFacebookUserName(registerName);
        FacebookManager.appObject.setOwnerId(registerAdminID);

        // For login type "1" the registration user is also used as the Facebook email, with an
        // empty Facebook id.
        if(loginType.equals("1"))
        {
            FacebookManager.appObject.setFacebookEmail(registerUser);
            FacebookManager.appObject.setFacebookId("");
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Blocking network call, hence the separate thread; results reach the UI only
                    // through mainHandler.
                    responseData=appApi.create_app(FacebookManager.appObject,getContext());
                    // Response codes "-1" and "-2" mean failure, with the text to show in
                    // responseMessage.
                    if(responseData.getString("responseCode").equals("-1") || responseData.getString("responseCode").equals("-2"))
                    {
                        apiError=responseData.getString("responseMessage");
                        mainHandler.sendEmptyMessage(SERVER_ERROR);
                    }
                    else
                    {

                        // responseAppData holds a JSON object encoded as a string, so it is parsed
                        // a second time.
                        JSONObject bizObject = new JSONObject(responseData.getString("responseAppData"));
                        bizid=bizObject.getString("biz_id");
                        // The new biz id is also stored in the session under "LastCreatedBizId".
                        appHelpers.setSession("LastCreatedBizId",bizid,getContext());
                        ownerid=bizObject.getString("owner_id");
                        createdAppData.setAppId(bizid);
                        createdAppData.setNumberOfModules(bizObject.getString("biz_num_mod"));
                        createdAppData.setFirstModuleId(bizObject.getString("biz_first_id"));
                        createdAppData.setName(bizObject.getString("biz_short_name"));
                        createdAppData.setViewType(bizObject.getString("ms_view_type"));
                        createdAppData.setAppLayout(bizObject.getString("biz_layout"));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // appCreated is set before the activity check so the flag is
                                // correct even if the screen is already gone.
                                appCreated=true;
                                if(getActivity()==null) return;
                                ((AdminPreview) getActivity()).closePB();
                                // If the timer has not finished yet, its onFinish opens the finish
                                // screen instead.
                                if(progressFinished) openFinishFragment();
                            }
                        });
                    }

                } catch (Exception e) {
                    // Any failure here, such as a network error, a null response or a missing JSON
                    // key, is shown as the generic communication error.
                    apiError=getResources().getString(R.string.comunication_error);
                    mainHandler.sendEmptyMessage(SERVER_ERROR);
                    e.printStackTrace();
                }
            }
        }).start();
        return view;
    }
    private void openFinishFragment()
    {
        ((AdminPreview)getActivity()).openFragment("FinishFragment",true,R.anim.slide_in_left_animation,R.anim.slide_out_right_animation,R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);
    }
    /**
     * Fades the steps block out, swaps in the content for the current step value when the fade-out
     * ends, then fades it back in.
     */
    private void changeStep()
    {
        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        stepsWrapper.startAnimation(fadeOutAnimation);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                clearPager();
                // step is read when the fade-out ends, not when it started, and selects the icon
                // file stepN.png.
                stepNumber.setText(String.valueOf(step));
                Picasso.with(getContext()).load(String.format("file:///android_asset/graphics/step%s.png", step)).into(stepIcon);
                // Only steps 2 to 5 have texts and dots; any other value changes just the number
                // and icon.
                switch (step)
                {
                    case 2:
                        stepHeader.setText(getString(R.string.note_2_title));
                        stepDescription.setText(getString(R.string.note_2_text));
                        appHelpers.changePngColor((ImageView)view.findViewById(R.id.dot2), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                    break;
                    case 3:
                        stepHeader.setText(getString(R.string.note_3_title));
                        stepDescription.setText(getString(R.string.note_3_text));
                        appHelpers.changePngColor((ImageView)view.findViewById(R.id.dot3), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                    break;
                    case 4:
                        stepHeader.setText(getString(R.string.note_4_title));
                        stepDescription.setText(getString(R.string.note_4_text));
                        appHelpers.changePngColor((ImageView)view.findViewById(R.id.dot4), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                    break;
                    case 5:
                        stepHeader.setText(getString(R.string.note_5_title));
                        stepDescription.setText(getString(R.string.note_5_text));
                        appHelpers.changePngColor((ImageView)view.findViewById(R.id.dot5), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                    break;
                }
                final Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                stepsWrapper.startAnimation(fadeInAnimation);
            }

            public void onAnimationRepeat(Animation animation) {

            }
        });


    }
    /**
     * Resets all five step dots to grey so only the dot set afterwards shows as current.
     */
    private void clearPager()
    {

        appHelpers.changePngColor((ImageView)view.findViewById(R.id.dot1), ContextCompat.getColor(getContext(), R.color.adminProgresGray));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.dot2), ContextCompat.getColor(getContext(), R.color.adminProgresGray));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.dot3), ContextCompat.getColor(getContext(), R.color.adminProgresGray));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.dot4), ContextCompat.getColor(getContext(), R.color.adminProgresGray));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.dot5), ContextCompat.getColor(getContext(), R.color.adminProgresGray));

    }
    @Override
    public void onDetach() {
        // Stops further ticks and onFinish calls, which use the fragment's views and activity,
        // after the fragment leaves its activity.
        if(timer!=null) timer.cancel();
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Has no handling of its own; clicks go to the superclass.
        super.onClick(v);

    }

}
