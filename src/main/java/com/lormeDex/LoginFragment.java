/*
 * Drives the admin login screen: onCreateView inflates one of two layouts depending on whether the
 * reseller_id string resource is "0", loads asset images as backgrounds and routes every button to
 * onClick. onClick dispatches by view id to open or close the animated login panel, start
 * registration, request a password reminder, or log in by email or through FacebookManager.
 * Requests go through apiClass, and the answer comes back to getJSON tagged SERVER_GOOD_RESPONSE,
 * SERVER_FORGOT_GOOD_RESPONSE or SERVER_ERROR. A login answer stores the credentials in the
 * session and hands the parsed response to AdminPreview.didLogin. The loginOpen flag is shared by
 * showLoginWindow, closeLoginWindow and doBack.
 */
package com.lormeDex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.FacebookManager;
import com.global.OnBackPressedListener;
import com.global.OnResultListener;
import com.talnonor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.apiClass;
import devTools.appHelpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.MyBounceInterpolator;

public class LoginFragment extends extendAdminFragment implements View.OnClickListener, apiClass.OnJsonComplete, OnBackPressedListener{
	
	/**
	 * Looked up in onCreateView and read by onClick, so clicks must come only after the view is
	 * created.
	 */
	EditText emailText;
	EditText passwordText;
	/**
	 * True while the login panel is shown; showLoginWindow sets it and only closeLoginWindow
	 * clears it, so a second close does nothing.
	 */
	boolean loginOpen = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The value "0" selects the full layout with create-app, login, forgot and social buttons;
        // any other value selects the reseller layout, which only gets its welcome text here. The
        // common setup below looks up adminIcon, bobileText, emailText, passwordText and
        // loginAppButton, so both layouts must contain those ids.
        if (getResources().getString(R.string.reseller_id).equals("0")) {
            this.view = inflater.inflate(R.layout.admin_preview_login_fregment, container, false);

            //LoginLayout
            Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into((ImageView) view.findViewById(R.id.adminIconIn));
            ((TextView) view.findViewById(R.id.bobileTextIn)).setTypeface(fontAvantGuard);
            view.findViewById(R.id.createAppButton).setOnClickListener(this);
            view.findViewById(R.id.loginButton).setOnClickListener(this);
            view.findViewById(R.id.closeIconWrapper).setOnClickListener(this);
            TextView forgot = ((TextView) view.findViewById(R.id.adminForgotButton));
            // With appManagerSSO "1" the forgot link is hidden, but it still gets its text and
            // click listener.
            if (appHelpers.getSession("appManagerSSO").equals("1")){
                forgot.setVisibility(View.GONE);
            }
            forgot.setText(getResources().getString(R.string.menu_label_327));
            forgot.setOnClickListener(this);
            view.findViewById(R.id.loginWithFB).setOnClickListener(this);
            view.findViewById(R.id.loginButton).setBackgroundColor(getResources().getColor(R.color.adminBlueDark));
            appHelpers.changePngColor((ImageView) view.findViewById(R.id.closeIcon), ContextCompat.getColor(getActivity(), R.color.adminBlue));
            final LinearLayout loginInner = (LinearLayout) view.findViewById(R.id.loginInnerWrapper);
            // Turns the loaded asset into a BitmapDrawable background for the inner login panel;
            // failure and placeholder are ignored, which leaves the layout's own background.
            Target target = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Drawable drw = new BitmapDrawable(getActivity().getResources(), bitmap);
                    loginInner.setBackground(drw);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            Picasso.with(getActivity()).load("file:///android_asset/graphics/admin_back_category.jpg").into(target);

            // Picasso holds targets weakly, so the tag keeps this Target reachable until the
            // bitmap arrives; without it the background might never be set.
            loginInner.setTag(target);

        } else {
            this.view = inflater.inflate(R.layout.admin_preview_reseller_login, container, false);

            TextView txt = (TextView) view.findViewById(R.id.welcome_text);
            txt.setText(appHelpers.getSession("welcome_text", getActivity()));
            txt.setTypeface(fontAvantGuard);
        }

		/*
		 * Common UI
		 */
        super.onCreateView(inflater, container, savedInstanceState);

        // The background is applied to the hosting activity's fragmentContainer, not to this
        // fragment's view.
        final RelativeLayout back = (RelativeLayout) getActivity().findViewById(R.id.fragmentContainer);

        Target backTarget = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Drawable drw = new BitmapDrawable(getActivity().getResources(), bitmap);
                back.setBackground(drw);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        if (getResources().getString(R.string.reseller_id).equals("0")) {
            Picasso.with(getActivity()).load("file:///android_asset/graphics/admin_back.jpg").into(backTarget);
        } else {
            Picasso.with(getActivity()).load("file:///android_asset/graphics/admin_back_category.jpg").into(backTarget);
        }

        // Same reason as the inner panel's tag: it keeps backTarget from being collected before
        // Picasso delivers the bitmap.
        back.setTag(backTarget);

        // The returned instance is discarded; the call only ties the library's shared instance to
        // this activity before loginWithFacebook can run.
        SimpleFacebook.getInstance(getActivity());

        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into((ImageView) view.findViewById(R.id.adminIcon));
        ((TextView) view.findViewById(R.id.bobileText)).setTypeface(fontAvantGuard);
        emailText = (EditText) view.findViewById(R.id.emailText);
        emailText.setHint(getResources().getString(R.string.menu_label_437));
        emailText.setTypeface(fontOpenSans);

        // Prefills the email saved by getJSON after an earlier login answer.
        if (!appHelpers.getSession("AdminEmail",getActivity()).isEmpty()){
        	emailText.setText(appHelpers.getSession("AdminEmail",getActivity()));
        }

        passwordText = (EditText) view.findViewById(R.id.passwordText);

        // Only the SSO value "0" gets the password hint; any other value, not just "1", gets the
        // access-code hint.
        if (appHelpers.getSession("appManagerSSO").equals("0")){
            passwordText.setHint(getResources().getString(R.string.menu_label_438));
        } else {
            passwordText.setHint(getResources().getString(R.string.fill_access_code));
        }

        passwordText.setTypeface(fontOpenSans);
        ((TextView) view.findViewById(R.id.loginAppButton)).setOnClickListener(this);
        view.findViewById(R.id.loginAppButton).setBackgroundColor(getResources().getColor(R.color.adminBlueDark));
        return view;
    }

	/**
	 * Marks the panel open, darkens the status bar on Lollipop and later (setStatusBarColor needs
	 * API 21), shows loginWrapper and plays the bounce animation on the inner panel with a
	 * MyBounceInterpolator.
	 */
	private void showLoginWindow(){
		loginOpen = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.transparent80black));
		}
		view.findViewById(R.id.loginWrapper).setVisibility(View.VISIBLE);
		LinearLayout im = (LinearLayout) view.findViewById(R.id.loginInnerWrapper);
		Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);

		MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 10);
		myAnim.setInterpolator(interpolator);

		im.startAnimation(myAnim);
	}

	/**
	 * backChange is true only when called from doBack; only then is
	 * AdminPreview.fragmentPreventBack set. The close button and a login answer pass false. The
	 * status bar gets the lighter transparent10black colour.
	 */
	private void closeLoginWindow(boolean backChange){
		if (loginOpen) {
			loginOpen = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getActivity().getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.transparent10black));
			}
			view.findViewById(R.id.loginWrapper).setVisibility(View.GONE);
			if (backChange) {
				((AdminPreview) getActivity()).fragmentPreventBack = true;
			}
		}
	}
	
	/**
	 * Send login request
	 */
	public void sendLogin(String name, String pass, String type){
		
		// Kept in fields because getJSON runs later and writes exactly these values to the
		// session.
		registerUser = name;
		registerPass = pass;
		loginType = type;
		// webService 
		if (appHelpers.isOnline(getContext())) {

            // SERVER_GOOD_RESPONSE is the tag getJSON receives back for this request.
            apiClass loadData = new apiClass(SERVER_GOOD_RESPONSE, this, getContext());
			try {
					// Username and password are URL-encoded, type is not. From this class type is
					// "1" for the email form and "0" for Facebook, where the password slot carries
					// the Facebook id.
					loadData.execute(String.format("%s/api/app_admin.php?action=login&username=%s&password=%s&type=%s",
                            appHelpers.getSession("talnonorUrl", getContext()),
							URLEncoder.encode(registerUser, "utf-8"), URLEncoder.encode(registerPass, "utf-8"),
							loginType), null);
			} catch (UnsupportedEncodingException e) {
					// On an encoding failure no request is sent and no message is shown.
					e.printStackTrace();
			}

		}else{
			((AdminPreview) getActivity()).closePB();
			// Offline, the progress indicator opened by the caller is closed here, because getJSON
			// will not be called.
			appHelpers.mess(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
		}
	}
	
	/**
	 * Shows the server's reminder message in the "error" style whatever its content.
	 */
	public void didSendPasswordReminder(String message){
		((AdminPreview) getActivity()).closePB();
		appHelpers.mess(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), message, "error");
	}
	
	/**
	 * Username comes straight from the trimmed email field; onClick does not validate it, so it
	 * may be empty.
	 */
	public void forgotPassword(String username){
		
		// webService 
		if (appHelpers.isOnline(getContext())) {

            apiClass loadData = new apiClass(SERVER_FORGOT_GOOD_RESPONSE, this, getContext());
            try {
                loadData.execute(String.format("%s/api/forgot_password.php?username=%s&", appHelpers.getSession("talnonorUrl", getContext()), URLEncoder.encode(username, "utf-8")), null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
		}else{
			((AdminPreview) getActivity()).closePB();
			appHelpers.mess(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
		}
	}

	/**
	 * The completion handler is set before loginToFacebook starts, so the result returns here. On
	 * success with source "login" the Facebook email and id become username and password with type
	 * "0". Any other source closes the progress indicator and shows the menu_label_441 alert.
	 * Failure only closes the indicator.
	 */
	public void loginWithFacebook(){
		FacebookManager.setCompletionHandler(new OnResultListener() {
			
			@Override
			public void handle(boolean success) {
				if (success){
                    if (FacebookManager.appObject.getSource().equals("login")) {
                        sendLogin(FacebookManager.appObject.getFacebookEmail(), FacebookManager.appObject.getFacebookId(), "0");
                    }else{
                        ((AdminPreview) getActivity()).closePB();
                        showAlert(String.format("%s", getResources().getString(R.string.menu_label_441)));
                    }
				} else {
					((AdminPreview) getActivity()).closePB();
				}
			}
		});
		FacebookManager.loginToFacebook(getActivity());
	}
	
	@Override
    public void onClick(View v) {
		// Hides the soft keyboard on every click before dispatching by id.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Resets every registration field, with registerSource set to "register", so
        // RegisterNameFragment starts blank. It then logs an analytics event and opens that
        // fragment with slide animations.
        if (v.getId() == R.id.createAppButton) {
            //clear data
            registerUser = "";
            registerPass = "";
            registerType = "";
            registerName = "";
            registerCategory = "";
            registerAppName = "";
            registerWebsite = "";
            registerSource = "register";
            registerAdminID = "";
            loginType = "";
            registerPhone = "";
            bizid = "";
            ownerid = "";

            appHelpers.analyticsEvent("create_app","N/A","User","Click");

            ((AdminPreview) getActivity()).openFragment("RegisterNameFragment", true, R.anim.slide_in_left_animation, R.anim.slide_out_right_animation, R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);
        }
        if (v.getId() == R.id.loginButton) {
			showLoginWindow();
		}

        if (v.getId() == R.id.closeIconWrapper){
        	closeLoginWindow(false);
		}
                
        if (v.getId() == R.id.adminForgotButton) {
        	((AdminPreview) getActivity()).showPB("");
        	
	    	forgotPassword(emailText.getText().toString().trim());
		}
        
	    if (v.getId() == R.id.loginAppButton) {
	    	if (emailText.getText().toString().trim().isEmpty() || passwordText.getText().toString().trim().isEmpty()) {
				appHelpers.mess(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.all_fields_reqwired), "error");
			}else{
				if (appHelpers.checkEmail(emailText.getText().toString().trim())) {

					((AdminPreview) getActivity()).showPB("");
					
			    	sendLogin(emailText.getText().toString().trim(),passwordText.getText().toString().trim(),"1");
				}else{
					appHelpers.mess(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_mail_format), "error");
				}
			}
		}
        
        if(v.getId() == R.id.loginWithFB){
        	((AdminPreview) getActivity()).showPB("");
        	loginWithFacebook();
        }

	}

    /**
     * The progress indicator is closed for every tag. Each tag is then tested on its own, so
     * unknown tags do nothing more.
     */
    @Override
    public void getJSON(int tag, String jsonString) {

        
        ((AdminPreview) getActivity()).closePB();
        if (tag == SERVER_ERROR ) {
        	appHelpers.mess(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
		}
        
        if (tag == SERVER_GOOD_RESPONSE) {
			
			// If parsing fails, obj stays null and null is stored in AdminPreview.responseData.
			JSONObject obj = null;
			try {
				obj = new JSONObject(jsonString);
                // Any response value other than "0" closes the panel. With "0" the panel stays
                // open, but the credentials are still saved and didLogin still runs.
                if (!obj.getString("response").equals("0")) {
                    closeLoginWindow(false);
                }
			}catch (JSONException e) {
				e.printStackTrace();
			}
			
			((AdminPreview) getActivity()).responseData = obj;

            // These saved values feed the email prefill in onCreateView next time.
            appHelpers.setSession("AdminEmail", registerUser, getContext());
            appHelpers.setSession("AdminPassword", registerPass, getContext());
            appHelpers.setSession("AdminLoginType", loginType, getContext());
			((AdminPreview) getActivity()).didLogin();
		}
        
        if (tag == SERVER_FORGOT_GOOD_RESPONSE) {
			
			JSONObject obj = null;
			try {
				obj = new JSONObject(jsonString);
			}catch (JSONException e) {
				e.printStackTrace();
			}
			
			((AdminPreview) getActivity()).responseData = obj;
			// Stays null if responseMessage is missing, and null is then passed to
			// didSendPasswordReminder.
			String message = null;
			try {
				if (obj != null) {
					message = ((AdminPreview) getActivity()).responseData.getString("responseMessage");
				} else {
					message = getResources().getString(R.string.comunication_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			didSendPasswordReminder(message);
		}
    }

    /**
     * A back press closes the login panel through the backChange path.
     */
    @Override
    public void doBack() {
        closeLoginWindow(true);
    }

	@Override
	public void onResume(){
		super.onResume();
		// Paired with hideIntercome in onPause so the two calls always match the fragment's
		// visible lifetime.
		appHelpers.displayIntercome(view);
	}

	@Override
	public void onPause(){
		super.onPause();
		appHelpers.hideIntercome(view);
	}
}
