/*
 * Shows the final screen of app creation and decides what its single button does from the
 * AdminPreview activity's startCreate flag. When startCreate is set, the button returns the
 * session's LastCreatedBizId to the calling activity with the APPCREATED result and finishes.
 * Otherwise it loads the created app's business data on a background thread and then, on the main
 * thread, starts that app's layout activity. When that activity returns with the SINGLE_APP_RESULT
 * result code, the registration form opens. The screen also sets the activity's preventBack flag
 * and a white container background.
 */
package com.lormeDex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.models.bizManager;
import com.talnonor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import devTools.appHelpers;

import org.json.JSONObject;

public class FinishFragment extends extendAdminFragment implements View.OnClickListener {
    JSONObject responseData;
    BizGridAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_finish_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // getActivity is null while the fragment is not attached, so the activity changes are
        // guarded.
        if (getActivity() != null) {
            ((AdminPreview) getActivity()).preventBack = true;
            ((RelativeLayout) getActivity().findViewById(R.id.fragmentContainer)).setBackgroundColor(Color.WHITE);
        }


        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into((ImageView) view.findViewById(R.id.adminIcon));
        ((TextView) view.findViewById(R.id.bobileText)).setTypeface(fontAvantGuard);
        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_finish.png").into((ImageView) view.findViewById(R.id.finishImage));

        final ImageView gradiantBack = view.findViewById(R.id.gradiantBack);
        Target target = new Target() {
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Once loaded, the bitmap becomes the background of gradiantBack; a failed load
                // leaves the background unchanged.
                gradiantBack.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
            }

            public void onBitmapFailed(Drawable errorDrawable) {
            }

            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(getActivity()).load("file:///android_asset/graphics/gradiant_back.png").into(target);
        // keep a strong reference so the target is not garbage-collected before loading
        gradiantBack.setTag(target);

        view.findViewById(R.id.createAppButton).setOnClickListener(this);
        if (getContext() != null) {
            view.findViewById(R.id.createAppButton).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        }
        if (getActivity() != null) {
                // When creation was started by the calling activity, the button label changes to
                // go to app, matching the result-return branch in onClick.
                if (((AdminPreview)getActivity()).startCreate) {
                ((TextView) view.findViewById(R.id.createAppButton)).setText(getString(R.string.go_to_app));
            }
        }

        return view;
    }

    /**
     * Resets the static BizInfo id and data-full flag and the fromShortcut session value, then
     * builds the extras the layout activity receives from createdAppData.
     */
    public void openSingleApp() {
        try {
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
            BizInfo.BizProperty.set_dataFull(false);
            appHelpers.setSession("fromShortcut", "0", getContext());
            Bundle transBundle = new Bundle();
            transBundle.putString("biz_id", createdAppData.getAppId());
            transBundle.putString("biz_num_mod", createdAppData.getNumberOfModules());
            transBundle.putString("modID", createdAppData.getFirstModuleId());
            transBundle.putString("biz_mod_mod_name", createdAppData.getName());
            transBundle.putString("ms_level_no", "1");
            transBundle.putString("md_parent", "0");
            transBundle.putString("ms_view_type", createdAppData.getViewType());
            transBundle.putString("fromMenu", "0");
            transBundle.putString("fromCreator", "1");

            // The activity class is found by name: an app whose layout is 3 opens
            // com.jaltaTix.Layout3. A missing class or any other exception is logged as a warning,
            // and nothing is started.
            Class<?> elementClass = Class.forName("com.jaltaTix.Layout" + createdAppData.getAppLayout());
            Intent element = new Intent(getContext(), elementClass);
            element.putExtras(transBundle);
            // SINGLE_APP_RESULT is the request code here, and onActivityResult compares the same
            // constant against the result code.
            startActivityForResult(element, SINGLE_APP_RESULT);
        } catch (Exception ignored) {
            Log.w("error", String.valueOf(ignored.getMessage()));
        }
    }

    /**
     * Opens the form only while the fragment is attached to an activity.
     */
    private void openRegistrationForm() {
        if (getActivity() != null) {
            ((AdminPreview) getActivity()).openFragment("RegisterFragment", true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        if (v.getId() == R.id.createAppButton && getActivity() != null) {
            // Creation was started by the calling activity, so the new business id is handed back
            // and this activity closes.
            if (((AdminPreview) getActivity()).startCreate) {
                Intent intent = new Intent();
                intent.putExtra("bizID", appHelpers.getSession("LastCreatedBizId", getContext()));
                getActivity().setResult(APPCREATED, intent);
                getActivity().finish();
            }
            else {
                appHelpers.analyticsEvent("preview_my_app", createdAppData.getAppId(), "User", "Click");
                // setBizData runs off the main thread. Afterwards the activity is checked again,
                // since the fragment may have detached during the load, and openSingleApp is
                // posted to the main thread to start the activity.
                new Thread(new Runnable() {
                    public void run() {
                        bizManager.setBizData(Integer.parseInt(createdAppData.getAppId()));
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openSingleApp();
                            }
                        });
                    }
                }).start();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // Only the result code is compared; the request code is not checked.
        if (resultCode == SINGLE_APP_RESULT) {
            openRegistrationForm();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // displayIntercome runs on every resume and hideIntercome on every pause, so the two stay
        // paired as screens change.
        appHelpers.displayIntercome(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        appHelpers.hideIntercome(view);
    }
}
